package unnamed;

/** The tile values of a map. */
public class TileLayer {

	public byte[] tiles;

	public TileLayer(byte[] tiles) {
		this.tiles = tiles;
	}
}
