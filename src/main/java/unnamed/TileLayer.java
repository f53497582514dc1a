package unnamed;

/** The tile values of a map; tiles and adjacency are the same array. */
public class TileLayer {

	public byte[] tiles;

	public byte[] adjacency;

	public TileLayer(byte[] tiles) {
		this.tiles = adjacency = tiles;
	}
}
