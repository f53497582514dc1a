package unnamed;

public class TileMap {

	public byte[] adjacency;

	public TileLayer layer;

	public int columns;

	public int width;

	public int tileWidth;

	public int tileHeight;

	public TileLayer tileMap;

	public int cols;

	public int rows;
}
