package unnamed;

/**
 * A scene's tile grid. The hero reads layer.tiles with columns, enemies read layer.tiles with
 * width, Actor2 movers read tileMap.adjacency with cols: one grid under each name. Values: -1
 * free, 0 wall, 1 and 3 enter guard mode, 2 leaves it (and blocks enemies).
 */
public class TileMap {

	public TileLayer layer;

	public int columns;

	public int width;

	public int tileWidth;

	public int tileHeight;

	public TileLayer tileMap;

	public int cols;

	public int rows;

	public TileMap(int cols, int rows, int tileWidth, int tileHeight, byte[] tiles) {
		columns = width = this.cols = cols;
		this.rows = rows;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		layer = tileMap = new TileLayer(tiles);
	}
}
