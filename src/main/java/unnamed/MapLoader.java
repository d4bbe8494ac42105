package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * MapLoader — lee un mapa .bin del jar: un byte con el ancho, otro con el alto
 * y despues las casillas, fila por fila, un byte cada una.
 */
public final class MapLoader {

	/** Ruta del mapa en el jar, por ejemplo "/mapa1.bin". */
	private final String path;

	private DataInputStream in = null;

	/** Ancho y alto del mapa en casillas. */
	public int width = 0;
	public int height = 0;

	public MapLoader(String path) {
		this.path = path;
	}

	/**
	 * Abre el mapa y lee su cabecera.
	 */
	public void load() {
		try {
			in = new DataInputStream(MapLoader.class.getResourceAsStream(path));
			width = in.readUnsignedByte();
			height = in.readUnsignedByte();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lee las casillas del mapa.
	 */
	public byte[] readTiles() {
		byte[] tiles = new byte[width * height];
		try {
			in.readFully(tiles);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tiles;
	}
}
