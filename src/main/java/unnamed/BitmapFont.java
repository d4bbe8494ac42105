package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * BitmapFont — fuente de ancho fijo tomada de una tira de imagen: el caracter
 * i de la lista de la fuente esta en x = i * ancho. El espacio no tiene dibujo.
 */
public final class BitmapFont {

	private final Image strip;
	private final int width;
	private final int height;
	private final String chars;

	/**
	 * @param desc imagen, ancho, alto y caracteres (ResourceLoader.loadFont).
	 */
	public BitmapFont(String[] desc) {
		strip = new ResourceLoader().loadImage(desc[0]);
		width = Integer.parseInt(desc[1]);
		height = Integer.parseInt(desc[2]);
		chars = desc[3];
	}

	/**
	 * Dibuja una linea con el ancla dada: LEFT, HCENTER o RIGHT con TOP o VCENTER.
	 */
	public void draw(Graphics g, char[] text, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= text.length * width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= text.length * width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height / 2;
		}
		for (int i = 0; i < text.length; i++) {
			int index = chars.indexOf(text[i]);
			if (index >= 0) {
				g.setClip(x, y, width, height);
				g.drawImage(strip, x - index * width, y, Graphics.TOP | Graphics.LEFT);
			}
			x += width;
		}
	}

	/**
	 * Corta el texto en los espacios en lineas que no pasan de lineWidth
	 * pixeles; una palabra mas larga se corta donde se acaba la linea.
	 */
	public char[][] splitLines(char[] text, int lineWidth) {
		int perLine = Math.max(1, lineWidth / width);
		Vector lines = new Vector();
		int start = skipSpaces(text, 0);
		while (start < text.length) {
			int end = Math.min(start + perLine, text.length);
			if (end < text.length && text[end] != ' ') {
				int cut = end - 1;
				while (cut > start && text[cut] != ' ') {
					cut--;
				}
				if (cut > start) {
					end = cut;
				}
			}
			char[] line = new char[end - start];
			System.arraycopy(text, start, line, 0, line.length);
			lines.addElement(line);
			start = skipSpaces(text, end);
		}
		char[][] result = new char[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	private static int skipSpaces(char[] text, int i) {
		while (i < text.length && text[i] == ' ') {
			i++;
		}
		return i;
	}

	/**
	 * Cantidad de lineas que caben en height pixeles.
	 */
	public int maxLines(int boxHeight) {
		return boxHeight / height;
	}

	/**
	 * Dibuja el texto cortado en lineas dentro del recuadro, desde la linea
	 * firstLine y como mucho lineCount lineas; el ancla ubica las lineas en el
	 * recuadro a lo ancho y, con VCENTER, y es el medio del bloque de lineas.
	 */
	public void drawWrapped(Graphics g, char[] text, int x, int y, int boxWidth, int boxHeight, int anchor,
			int firstLine, int lineCount) {
		char[][] lines = splitLines(text, boxWidth);
		int count = Math.min(Math.min(lineCount, maxLines(boxHeight)), lines.length - firstLine);
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= count * height / 2;
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			x += boxWidth / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x += boxWidth;
		}
		for (int i = 0; i < count; i++) {
			draw(g, lines[firstLine + i], x, y + i * height, anchor & ~Graphics.VCENTER);
		}
	}
}
