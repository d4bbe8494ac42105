package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation — animacion tomada de una imagen: cada fila es una secuencia y
 * cada columna un cuadro; todos los cuadros duran lo mismo.
 */
public final class Animation {

	private final Image strip;
	private final int width;
	private final int height;
	private final int frameTime;

	/**
	 * @param desc imagen, ancho, alto y milisegundos por cuadro
	 *             (ResourceLoader.loadAnimation).
	 */
	public Animation(String[] desc) {
		strip = new ResourceLoader().loadImage(desc[0]);
		width = Integer.parseInt(desc[1]);
		height = Integer.parseInt(desc[2]);
		frameTime = Integer.parseInt(desc[3]);
	}

	/**
	 * Dibuja, centrado en (x, y), el cuadro de la secuencia que corresponde al
	 * tiempo transcurrido; sin loop la secuencia se queda en su ultimo cuadro.
	 */
	public void draw(Graphics g, int sequence, long time, int x, int y, boolean loop) {
		int frames = strip.getWidth() / width;
		long n = time / frameTime;
		int frame = (int) (loop ? n % frames : Math.min(n, frames - 1));
		int left = x - width / 2;
		int top = y - height / 2;
		g.setClip(left, top, width, height);
		g.drawImage(strip, left - frame * width, top - sequence * height, Graphics.TOP | Graphics.LEFT);
	}
}
