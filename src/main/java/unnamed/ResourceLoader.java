package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * ResourceLoader — carga las imagenes, los sonidos y las descripciones de
 * fuentes (.ssf) y animaciones (.lqa) que estan en la raiz del jar.
 */
public final class ResourceLoader {

	public Image loadImage(String name) {
		try {
			return Image.createImage("/" + name);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public InputStream open(String name) {
		return ResourceLoader.class.getResourceAsStream("/" + name);
	}

	/**
	 * Fuente: imagen, ancho y alto de cada caracter, y los caracteres de la tira.
	 */
	public String[] loadFont(String name) {
		return Storage.split(Storage.readResource("/" + name), 4);
	}

	/**
	 * Animacion: imagen, ancho y alto de cada cuadro, y milisegundos por cuadro;
	 * cada fila de la imagen es una secuencia.
	 */
	public String[] loadAnimation(String name) {
		return Storage.split(Storage.readResource("/" + name), 4);
	}
}
