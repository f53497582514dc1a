package unnamed;

public class TileLayer {

	public byte[] tiles;

	public byte[] adjacency;
}
