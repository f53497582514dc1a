package unnamed;

/**
 * A scene's tile grid, layer.tiles row by row, columns wide. Values: -1 free, 0 wall, 1 and 3
 * enter guard mode, 2 leaves it (and blocks enemies).
 */
public class TileMap {

	public TileLayer layer;

	public int columns;

	public int tileWidth;

	public int tileHeight;

	public int rows;

	public TileMap(int cols, int rows, int tileWidth, int tileHeight, byte[] tiles) {
		columns = cols;
		this.rows = rows;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		layer = new TileLayer(tiles);
	}
}
