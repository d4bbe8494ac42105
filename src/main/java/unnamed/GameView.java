/*
 * Draws every screen of a 132x176 canvas game from images, bitmap fonts and animations that it
 * loads through ResourceLoader and keeps in its fields. The constructor loads the menu assets.
 * loadGameAssets loads the in-play ones (tileImage, trans, ronaldinho, chilena, ball1) and
 * releaseResources drops them again, so the sprite, tile and drawTiledMessage methods work only
 * after loadGameAssets. drawMainMenu and drawOptionsMenu also need loadBackground to have set
 * fondo. The caller fills mapData, mapWidth and mapHeight, which drawTiles, drawMapPlayer and
 * drawBallNumbers share. Most methods change the clip and colour of g and leave them changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameView groups the game's drawing routines together with the images, fonts
 * and animations they share.
 */
public final class GameView {

	/* Cached images shared by multiple screens */
	public Image tileImage = null;
	public Image vidas = null;
	public Image logo = null;
	public Image senales = null;
	public Image trans = null;
	public Image fondo = null;
	public Image tilemenus = null;

	public boolean flagBlinks = true;
	public boolean showHitPoints = false;
	public boolean showBonusPoints = false;
	/**
	 * halfTile is computed once from this value at class initialisation, so changing tileSize
	 * later does not move the score and level text.
	 */
	public static int tileSize = 20;

	public int mapWidth = 0;
	public int mapHeight = 0;
	public int countBlinks = 0;
	private static final int halfTile = tileSize / 2;
	// Esquina superior izquierda del minimapa
	public int iniX = 7;
	public int iniY = 136;

	/**
	 * Holds one byte per map cell in row-major order, so cell (row, col) is at row*mapWidth+col.
	 * drawTiles subtracts 1 from each value to get its tile number.
	 */
	public byte[] mapData;

	public BitmapFont normal = null;

	public BitmapFont compplete = null;

	public BitmapFont comple = null;

	public Animation ronaldinho = null;

	public Animation chilena = null;

	public Animation ronalUnoEstatico = null;

	public Animation ball1 = null;

	/**
	 * textLineCount and visibleLines are both set by layoutText. drawScrollingText reads only
	 * visibleLines, which stays 0 until layoutText runs.
	 */
	public int textLineCount = 0;

	public int visibleLines = 0;

	public ResourceLoader loader = new ResourceLoader();

	/**
	 * Loads only the menu assets. tileImage, trans, fondo and the three game animations stay null
	 * here.
	 */
	public GameView() {
		senales = loader.loadImage("senales.png");
		logo = loader.loadImage("logo.png");
		vidas = loader.loadImage("vidas.png");

		ronalUnoEstatico = new Animation(loader.loadAnimation("ronal_estatic.lqa"));

		compplete = new BitmapFont(loader.loadFont("header_compplete_border_roja.ssf"));

		comple = new BitmapFont(loader.loadFont("header_complete_borde.ssf"));

		tilemenus = loader.loadImage("tilemenusB.png");

		normal = new BitmapFont(loader.loadFont("fontMenu_A.ssf"));

	}

	/**
	 * x and y are scroll offsets, usually zero or negative, and the tiles are 22 px. For y=-50,
	 * y/22 is -2, so tempBY is 2 and tempB is -50+44=-6: drawing starts at map row 2, partly above
	 * the screen. Up to 10 rows and 8 columns are drawn, which covers 220x176 px and so fills the
	 * 132x176 screen.
	 */
	public final void drawTiles(Graphics g, int x, int y) {
		int tile = 0;
		int tempAX, tempA, tempBY, tempB;

		tempAX = 0; // POSICION X SOBRE EL MAPA
		tempA = 0; // POSICION X SOBRE LA PANTALLA
		tempBY = 0; // POSICION Y SOBRE EL MAPA
		tempB = 0; // POSICION Y SOBRE LA PANTALLA

		g.setColor(0xffffff); // se pinta el fondo del juego para cargar el mapa
		g.fillRect(0, 0, 132, 176);

		// Math.abs turns the negative quotient of a negative offset into the first visible row.
		// Integer division truncates toward zero, which is what leaves the partial row at tempB.
		tempBY = Math.abs(y / 22); // Posicion Y sobre el mapa
		tempB += (0 + (y + (tempBY * 22))); // Posicion Y sobre la pantalla donde empezara a dibujar

		for (int i = tempBY; (i < mapHeight) && (i <= ((9 + tempBY))); i++) // recorrer la columna SUMATORIA PARA Y
		{
			tempAX = Math.abs(x / 22); // SE UBICA LA COLUMNA DONDE SE EMPEZARA EL TILE
			// POSICION X en pixeles para el tile
			tempA = x + (tempAX * 22); // calcular la POSICION donde se empezara a dibujar sobre la
			// pantalla

			for (int j = tempAX; (j < mapWidth) && (j <= ((7 + tempAX))); j++) {
				// Algoritmo que selecciona el tile que se va a dibujar y lo recorta

				tile = mapData[(i * mapWidth) + j] - 1;

				// tileImage is a sheet four tiles wide. For tile 5 (mapData value 6) the sheet is
				// shifted left and up by 22 px (column 5%4=1, row 5/4=1), so this 22x22 clip
				// window shows only that cell. Anchor 20 is TOP|LEFT.
				g.setClip(tempA, tempB, 22, 22); // ventana de 22x22 se recorta un tile
				g.drawImage(tileImage, tempA - ((tile % 4) * 22),
						tempB - ((tile / 4) * 22), 20); // dibuja una parte del tile
				tempA += 22; // aumenta la segunda posicion en el eje x
			}

			tempB += 22; // aumenta la segunda posicion sobre el eje y
		}
	}

	/**
	 * Dibuja la senal indicada, recortandola de la tira de senales de 16x12.
	 */
	public final void drawSignals(Graphics g, int signal, int iniX, int iniY) {
		// signal selects an icon from a horizontal strip of 16x12 icons. For signal 3 at x=0 the
		// strip is drawn at x=-48, so only the fourth icon falls inside the clip.
		g.setClip(iniX, iniY, 16, 12);
		g.drawImage(senales, (iniX - (16 * signal)), iniY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Dibuja un numero entero, convierte el numero a string y crea un char[], esto
	 * facilita las operaciones con los caracteres y sus carac. internas.
	 * 
	 * @param g     El Graphics donde se dibuja el imag.
	 * 
	 * @param posX  La posicion x donde deseamos empezar a dibujar
	 * 
	 * @param posY  La posicion y donde deseamos empezar a dibujar
	 * 
	 * @param value Numero entero que es convertido a String internamente para
	 *              dibujarlo cifra por cifra.
	 * 
	 */
	public final void drawNumber(Graphics g, int posX, int posY, int value) {

		// Uses the normal font, centred on (posX, posY) both horizontally and vertically.
		normal.draw(g, String.valueOf(value).toCharArray(), posX, posY, Graphics.HCENTER | Graphics.VCENTER);

	}

	/**
	 * Rellena el area indicada repitiendo la imagen tile cada step pixeles.
	 */
	private static void fillTiled(Graphics g, int x, int y, int width, int height, Image tile, int step) {
		// Copies that fall outside the area are cut off by this clip. For a 132x176 area with step
		// 138, py takes 0, 138 and 276 and px takes 0 and 138, so six copies are drawn.
		g.setClip(x, y, width, height);
		for (int py = y; py <= y + height + step; py += step) {
			for (int px = x; px < width + step; px += step) {
				g.drawImage(tile, px, py, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Dibuja al jugador segun el tipo de movimiento (id) y la direccion (dir, de 0
	 * a 3).
	 */
	public final void drawPlayerAnim(Graphics g, long value, int dir, int posX, int posY, int id, int tipo,
			boolean key) {
		// Only ids 1, 10, 11 and 13 draw anything; any other id, or a dir outside 0..3, draws
		// nothing.
		switch (id) {
		case 1:
			switch (dir) {
			case 0:
				ronaldinho.draw(g, 0, value, posX, posY, true);
				// With key set, a second sequence is drawn offset by 4 or 8 px in the facing
				// direction. For dir 1 it is drawn before the body so the body covers it; in the
				// other directions it is drawn after, on top.
				if (key)
					ronaldinho.draw(g, 4, value, posX - 4, posY, true);
				break;
			case 1:
				if (key)
					ronaldinho.draw(g, 7, value, posX, posY + 8, true);
				ronaldinho.draw(g, 1, value, posX, posY, true);
				break;
			case 2:
				ronaldinho.draw(g, 3, value, posX, posY, true);
				if (key)
					ronaldinho.draw(g, 8, value, posX, posY - 8, true);
				break;
			case 3:
				ronaldinho.draw(g, 2, value, posX, posY, true);
				if (key)
					ronaldinho.draw(g, 6, value, posX + 4, posY, true);
				break;
			}
			break;
		case 10:
			// Sequence 5 is used whatever dir is.
			ronaldinho.draw(g, 5, value, posX, posY, true);
			break;
		case 11:
			// key selects sequence 0 or 1 and no key selects 2 or 3. Directions 0 and 2 give the
			// same frames, as do 1 and 3.
			switch (dir) {
			case 0:
				if (key)
					ronalUnoEstatico.draw(g, 0, value, posX, posY, true);
				else
					ronalUnoEstatico.draw(g, 2, value, posX, posY, true);
				break;
			case 1:
				if (key)
					ronalUnoEstatico.draw(g, 1, value, posX, posY, true);
				else
					ronalUnoEstatico.draw(g, 3, value, posX, posY, true);
				break;
			case 2:
				if (key)
					ronalUnoEstatico.draw(g, 0, value, posX, posY, true);
				else
					ronalUnoEstatico.draw(g, 2, value, posX, posY, true);
				break;
			case 3:
				if (key)
					ronalUnoEstatico.draw(g, 1, value, posX, posY, true);
				else
					ronalUnoEstatico.draw(g, 3, value, posX, posY, true);
				break;
			}
			break;
		case 13:
			// Only tipo 0 or 1 draws the ball; other tipo values draw nothing.
			switch (tipo) {
			case 0:
			case 1:
				switch (dir) {
				case 0:
					ball1.draw(g, 0, value, posX, posY, false);
					break;
				case 1:
					ball1.draw(g, 2, value, posX, posY, false);
					break;
				case 2:
					ball1.draw(g, 3, value, posX, posY, false);
					break;
				case 3:
					ball1.draw(g, 1, value, posX, posY, false);
					break;
				}
				break;
			}
			break;
		}
	}

	public final void drawEnemy(Graphics g, long time, int dir, int x, int y, int id) 
	{
		// Skips drawing only when x >= 156 or y >= 197; negative positions are still drawn.
		if(x < 156 && y < 197) 
		{
			switch (id) 
			{
			// Sequence 12 is used for every dir.
			case 4: //tiro
				chilena.draw(g, 12, time, x, y, true);
				break;
			case 5: //chilena
				switch(dir) 
				{
				case 0:
					chilena.draw(g, 10, time, x, y, true);
					break;
				case 1:
					chilena.draw(g, 9, time, x, y, true);
					break;
				case 2:
					chilena.draw(g, 11, time, x, y, true);
					break;
				case 3:
					chilena.draw(g, 2, time, x, y, true);
					break;
				}
				break;
			default:
				switch(dir) 
				{
				// Ids other than 4 and 5 map dir 0..3 to sequences 0, 3, 4 and 1.
				case 0:
					chilena.draw(g, 0, time, x, y, true);
					break;
				case 1:
					chilena.draw(g, 3, time, x, y, true);
					break;
				case 2:
					chilena.draw(g, 4, time, x, y, true);
					break;
				case 3:
					chilena.draw(g, 1, time, x, y, true);
					break;
				}
				break;
			}
		}
	}
	
	public final void drawKickAnim(Graphics g,int x,int y, long time, int dir, int id)
	{
		// Any id other than 0 draws nothing; dir 0..3 maps to sequences 5, 7, 8 and 6.
		if(id == 0) 
		{
			//pelota
			switch(dir) 
			{
			case 0:
				chilena.draw(g, 5, time, x, y, true);
				break;
			case 1:
				chilena.draw(g, 7, time, x, y, true);
				break;
			case 2:
				chilena.draw(g, 8, time, x, y, true);
				break;
			case 3:
				chilena.draw(g, 6, time, x, y, true);
				break;
			}
		}
	}

	/**
	 * Calcula el numero de lineas del texto y el valor que se usa al dibujarlo
	 * con desplazamiento.
	 */
	public final void layoutText(String texto) {
		// The width 118 and height 93 are the same text box that drawScrollingText uses, so
		// visibleLines matches what that screen can show.
		textLineCount = comple.splitLines(texto.toCharArray(), 118).length;
		visibleLines = comple.maxLines(93);
	}

	public final void drawScorePanel(Graphics g, String titulo, String auxEstad, String temp, int golesTotales,
			int golesFavor, String etiquetaTotal, String etiquetaTiempo, int time, int total, boolean opt,
			String etiquetaBonus, int bonus) {

		fillTiled(g, 0, 0, 132, 176, tilemenus, 138);

		// Below the title, each row puts a label left-aligned at x=7 and a value right-aligned at
		// x=125, with rows 20 px apart starting at y=41.
		compplete.draw(g, titulo.toCharArray(), 66, 11, Graphics.HCENTER | Graphics.TOP);

		comple.draw(g, auxEstad.toCharArray(), 7, 41, Graphics.TOP | Graphics.LEFT);
		// Shows a count with its multiplier; golesTotales=3 gives "3 x100". The empty append adds
		// nothing.
		comple.draw(g,
				new StringBuffer().append(Integer.toString(golesTotales)).append(" x").append(100).append("")
						.toString().toCharArray(),
				125, 41, Graphics.RIGHT | Graphics.TOP);

		comple.draw(g, temp.toCharArray(), 7, 61, Graphics.TOP | Graphics.LEFT);
		comple.draw(g,
				new StringBuffer().append(Integer.toString(golesFavor)).append(" x").append(500).append("").toString()
						.toCharArray(),
				125, 61, Graphics.RIGHT | Graphics.TOP);

		comple.draw(g, etiquetaTiempo.toCharArray(), 7, 81, Graphics.TOP | Graphics.LEFT);
		comple.draw(g,
				new StringBuffer().append(Integer.toString(time)).append(" x").append(100).append("").toString()
						.toCharArray(),
				125, 81, Graphics.RIGHT | Graphics.TOP);

		// With opt, the bonus row takes y=101 and the total moves down to y=121. Without it, the
		// total sits at y=101 and the bonus is not drawn.
		if (opt) {
			comple.draw(g, etiquetaBonus.toCharArray(), 7, 101, Graphics.TOP | Graphics.LEFT);
			comple.draw(g, Integer.toString(bonus).toCharArray(), 125, 101, Graphics.RIGHT | Graphics.TOP);

			comple.draw(g, etiquetaTotal.toCharArray(), 7, 121, Graphics.TOP | Graphics.LEFT);
			comple.draw(g, Integer.toString(total).toCharArray(), 125, 121, Graphics.RIGHT | Graphics.TOP);
			return;
		}
		comple.draw(g, etiquetaTotal.toCharArray(), 7, 101, Graphics.TOP | Graphics.LEFT);
		comple.draw(g, Integer.toString(total).toCharArray(), 125, 101, Graphics.RIGHT | Graphics.TOP);
	}

	public final void drawMapPlayer(Graphics g, int playerX, int playerY, int offsetX, int offsetY) {
		// The clip is set to the whole minimap, so the fill and the cell loop stay inside it.
		g.setColor(255, 255, 255);
		g.setClip(iniX, iniY, mapWidth * 2, mapHeight * 2);
		g.fillRect(iniX, iniY, mapWidth * 2, mapHeight * 2);

		for (int i = 0; i < mapData.length; i++) {
			// Any value other than 9, 11, 12, 13, 21 and 22 is painted brown. Value 10 passes this
			// test too, so it is painted brown first and then green below.
			if ((mapData[i] != 11) && (mapData[i] != 12) && (mapData[i] != 22) && (mapData[i] != 13) && (mapData[i] != 21) && (mapData[i] != 9)) {
				g.setColor(0x956939);
				g.fillRect(iniX + ((i % mapWidth) * 2), iniY + ((i / mapWidth) * 2), 2, 2);
			}
			if (mapData[i] == 10) {
				g.setColor(0x00ff00);
				g.fillRect(iniX + ((i % mapWidth) * 2), iniY + ((i / mapWidth) * 2), 2, 2);
			}
		}
		// cursor
		g.setColor(0xffff00);
		// Converts the player's pixel position, minus the scroll offset, to a cell and then to a
		// 2-px minimap square. For playerX=100 and offsetX=-10, 110/22=5, so the cursor x is
		// iniX+10=17.
		g.setClip(iniX + ((playerX - offsetX) / 22) * 2, iniY + ((playerY - offsetY) / 22) * 2, 2, 2);
		g.fillRect(iniX + ((playerX - offsetX) / 22) * 2, iniY + ((playerY - offsetY) / 22) * 2, 2, 2);

	}

	/**
	 * Each balls entry is a cell index into the map, and only the first ballCount entries are
	 * used.
	 */
	public final void drawBallNumbers(Graphics g, short[] balls, int ballCount, int offsetX, int offsetY) {
		int tempY = 0;
		int tempAX = 0;
		g.setColor(0xffffff);
		g.setClip(0, 0, 132, 176);

		for (int i = 0; i < ballCount; i++) {
			// Places the label at the cell centre on screen. With mapWidth 10, balls[0]=23 and
			// zero offsets, row 2 gives y=55, column 3 gives x=77, and the text is "1º".
			tempY = (((balls[i] / mapWidth) * 22) + 11) + offsetY;
			// Math.abs is applied only to the column, so a negative index still gives a negative
			// row.
			tempAX = Math.abs(balls[i] % mapWidth);
			tempAX = ((tempAX * 22) + 11) + offsetX;

			compplete.draw(g, new StringBuffer().append(String.valueOf(i + 1)).append("\u00ba").toString().toCharArray(),
					tempAX, tempY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void drawMapEnemy(Graphics g, Point enemy) {
		g.setColor(0xff0000);
		// enemy.x and enemy.y are divided by 22 as they are, with no offset subtracted as
		// drawMapPlayer does.
		g.setClip(iniX + (enemy.x / 22) * 2, iniY + (enemy.y / 22) * 2, 2, 2);
		g.fillRect(iniX + (enemy.x / 22) * 2, iniY + (enemy.y / 22) * 2, 2, 2);
	}

	public final void drawLivesCount(Graphics g, int titulo) {

		// The lives icon is clipped to 15x15 at (98,4), and the count follows at x=114 as "x" plus
		// the number.
		g.setClip(98, 4, 15, 15);
		g.drawImage(vidas, 98, 4, Graphics.LEFT | Graphics.TOP);
		comple.draw(g, new StringBuffer().append("x").append(titulo).toString().toCharArray(), 114, 6,
				Graphics.LEFT | Graphics.TOP);
	}

	public final void drawTiledMessage(Graphics g, String mensaje) {
		int x = 0;
		int y = 0;

		// x counts rows and y counts columns here. Six rows of five 32-px copies of trans cover
		// 160x192, more than the 132x176 screen, and no clip is set, so whatever clip is current
		// applies.
		for (x = 0; x < 6; x++) // recorrer la columna SUMATORIA PARA Y
		{
			for (y = 0; y < 5; y++) {
				g.drawImage(trans, y * 32, x * 32, Graphics.LEFT | Graphics.TOP);
			}
		}
		compplete.draw(g, mensaje.toCharArray(), (132 / 2), (176 / 2), Graphics.HCENTER | Graphics.TOP);

	}

	public final void drawScoreAndLevel(Graphics g, int score, int level, String levelLabel, String scoreLabel) {
		// halfTile is 10, so the score is vertically centred 10 px from the top and the level 10
		// px from the bottom (y=166), right-aligned at x=122.
		g.setClip(10, halfTile, 66, 20);
		g.setColor(0xffffff);
		comple.draw(g, new StringBuffer().append(scoreLabel).append(" : ").append(score).toString()
				.toCharArray(), 10, halfTile, Graphics.LEFT | Graphics.VCENTER);

		comple.draw(g, new StringBuffer().append(levelLabel).append(" : ").append(level).toString()
				.toCharArray(), 122, 176 - halfTile, Graphics.RIGHT | Graphics.VCENTER);
	}

	public final void drawMessageScreen(Graphics g, String message, long value) {

		fillTiled(g, 0, 0, 132, 176, tilemenus, 138);

		compplete.draw(g, message.toCharArray(), 66, 88, Graphics.HCENTER | Graphics.TOP);

		// Needs ronaldinho, so loadGameAssets must have run first.
		ronaldinho.draw(g, 5, value, 66, 58, true);

	}

	public final void drawLogo(Graphics g) {
		g.setColor(16777215);

		// Centres the logo on (66,88), the middle of the 132x176 screen. The colour set above is
		// not used by drawImage.
		g.drawImage(logo, 66 - (logo.getWidth() / 2), 88 - (logo.getHeight() / 2), Graphics.LEFT | Graphics.TOP);
	}

	public final void drawLanguageMenu(Graphics g1, String idioma, String titulo, int menuAnterior) {

		fillTiled(g1, 0, 0, 132, 176, tilemenus, 138);

		// Redraws the tiled pattern inside the 99x25 option box. drawRect with 98x24 then outlines
		// exactly those 99x25 pixels.
		fillTiled(g1, 16, 117, 99, 25, tilemenus, 138);

		g1.setColor(0xe0c300);
		g1.drawRect(16, 117, 98, 24);

		comple.draw(g1, titulo.toCharArray(), 66, 88, Graphics.HCENTER | Graphics.TOP);

		compplete.draw(g1, idioma.toCharArray(), 65, 125, Graphics.HCENTER | Graphics.TOP);

		// Icon 3 goes at the bottom-left corner, and icons 0 and 1 go on either side of the option
		// box.
		drawSignals(g1, 3, 0, 164);
		drawSignals(g1, 0, -2, 123);
		drawSignals(g1, 1, 117, 123);

		// Icon 2 at the bottom-right corner appears only when menuAnterior is 7.
		if (menuAnterior == 7)
			drawSignals(g1, 2, 116, 164);

	}

	public final void drawSoundQuestion(Graphics g1, String mensaje) {

		fillTiled(g1, 0, 0, 132, 176, tilemenus, 138);

		g1.setColor(0x000000);
		comple.draw(g1, mensaje.toCharArray(), 66, 88, Graphics.HCENTER | Graphics.VCENTER);

		drawSignals(g1, 3, 0, 164);
		drawSignals(g1, 2, 116, 164);
	}

	public final void drawMainMenu(Graphics g1, String mensaje) {

		fillTiled(g1, 0, 0, 132, 176, tilemenus, 138);

		// fondo is null unless loadBackground has run.
		g1.drawImage(fondo, 0, 0, Graphics.TOP | Graphics.LEFT);

		fillTiled(g1, 16, 117, 99, 25, tilemenus, 138);

		g1.setColor(0xe0c300);
		g1.drawRect(16, 117, 98, 24);

		compplete.draw(g1, mensaje.toCharArray(), 65, 125, Graphics.HCENTER | Graphics.TOP);

		drawSignals(g1, 3, 0, 164);
		drawSignals(g1, 0, -2, 123);
		drawSignals(g1, 1, 117, 123);
	}

	public final void drawOptionsMenu(Graphics g1, String mensaje) {

		fillTiled(g1, 0, 0, 132, 176, tilemenus, 138);

		g1.drawImage(fondo, 0, 0, Graphics.TOP | Graphics.LEFT);

		fillTiled(g1, 16, 117, 99, 25, tilemenus, 138);

		g1.setColor(0xe0c300);
		g1.drawRect(16, 117, 98, 24);

		compplete.draw(g1, mensaje.toCharArray(), 65, 125, Graphics.HCENTER | Graphics.TOP);

		// Uses the same layout as drawMainMenu, plus icon 2 at the bottom right.
		drawSignals(g1, 3, 0, 164);
		drawSignals(g1, 0, -2, 123);
		drawSignals(g1, 1, 117, 123);
		drawSignals(g1, 2, 116, 164);
	}

	/**
	 * Dibuja el menu con las opciones 9 a 12 de textos; la opcion 10 se reemplaza
	 * por textoA o textoB segun el valor de opcion.
	 */
	public final void drawPauseMenu(Graphics g, String[] textos, int seleccion, int opcion, String textoA,
			String textoB) {
		// The panel is 130x115 at (1,31). A darker inner border and a brighter outer border one
		// pixel further out frame it.
		g.setColor(0xffffff);
		g.fillRect(1, 31, 130, 115);

		fillTiled(g, 1, 31, 130, 115, tilemenus, 138);

		g.setColor(0xa08c00);
		g.setClip(1, 31, 130, 115);
		g.drawRect(1, 31, 129, 114);

		g.setColor(0xffdf0f);
		g.setClip(0, 30, 132, 117);
		g.drawRect(0, 30, 131, 116);

		int fila = 0;
		for (int k = 9; k <= 12; k++) {
			// Writes textA or textB into the caller's textos[10], so the change stays in that
			// array after the call. Any other opcion leaves the entry as it is. textos needs at
			// least 13 entries.
			if (k == 10) {
				switch (opcion) {
				case 1:
					textos[k] = textoA;
					break;
				case 2:
					textos[k] = textoB;
					break;
				}
			}
			// seleccion counts rows from 0 to 3, not k. For seleccion 2, the vidas icon goes at
			// y=78 and that row's text at y=84.
			if (seleccion == fila) {
				g.setClip(4, 38 + fila * 20, 128, 115);
				g.drawImage(vidas, 4, 38 + fila * 20, Graphics.TOP | Graphics.LEFT);
				comple.draw(g, textos[k].toCharArray(), 66, 44 + fila * 20, Graphics.HCENTER | Graphics.TOP);
			} else {
				comple.draw(g, textos[k].toCharArray(), 66, 44 + fila * 20, Graphics.HCENTER | Graphics.TOP);
			}
			fila++;
		}

		drawSignals(g, 3, 2, 133);
		drawSignals(g, 2, 114, 133);
	}

	public final void drawTextBox(Graphics g, String mensaje) {

		fillTiled(g, 1, 31, 130, 115, tilemenus, 138);

		g.setColor(0xa08c00);
		g.setClip(1, 31, 130, 115);
		g.drawRect(1, 31, 129, 114);

		g.setColor(0xffdf0f);
		g.setClip(0, 30, 132, 117);
		g.drawRect(0, 30, 131, 116);

		// The last two arguments are in the positions where drawScrollingText passes its scroll
		// offset and visibleLines.
		comple.drawWrapped(g, mensaje.toCharArray(), 1, 71, 130, 115, Graphics.HCENTER | Graphics.VCENTER, 0, 10);

		drawSignals(g, 3, 2, 133);
		drawSignals(g, 2, 114, 133);
	}

	/**
	 * Dibuja el menu de dos opciones (textos 13 y 14).
	 */
	public final void drawSavedGameMenu(Graphics g, String[] textos, int seleccion) {

		fillTiled(g, 1, 31, 130, 115, tilemenus, 138);

		g.setColor(0xa08c00);
		g.setClip(1, 31, 130, 115);
		g.drawRect(1, 31, 129, 114);

		g.setColor(0xffdf0f);
		g.setClip(0, 30, 132, 117);
		g.drawRect(0, 30, 131, 116);

		int fila = 0;
		// Uses entries 13 and 14, so textos needs at least 15 entries. These rows sit 20 px lower
		// than the pause menu rows.
		for (int k = 13; k <= 14; k++) {
			if (seleccion == fila) {
				g.setClip(4, 58 + fila * 20, 128, 115);
				g.drawImage(vidas, 4, 58 + fila * 20, Graphics.TOP | Graphics.LEFT);
				comple.draw(g, textos[k].toCharArray(), 66, 64 + fila * 20, Graphics.HCENTER | Graphics.TOP);
			} else {
				comple.draw(g, textos[k].toCharArray(), 66, 64 + fila * 20, Graphics.HCENTER | Graphics.TOP);
			}
			fila++;
		}

		drawSignals(g, 3, 2, 133);
		drawSignals(g, 2, 114, 133);
	}

	/**
	 * Pantalla para introducir tres letras; el guion marca la letra que se edita.
	 */
	public final void drawResultScreen(Graphics g, int puntaje, char[] letras, int posicion, String titulo) {

		fillTiled(g, 0, 0, 132, 176, tilemenus, 138);

		compplete.draw(g, titulo.toCharArray(), 66, 48, Graphics.HCENTER | Graphics.VCENTER);
		// The spaces on both sides are part of the text that is centred.
		compplete.draw(g, new StringBuffer().append(" ").append(puntaje).append(" ").toString()
				.toCharArray(), 66, 68, Graphics.HCENTER | Graphics.TOP);

		compplete.draw(g, String.valueOf(letras[0]).toCharArray(), 46, 88,
				Graphics.HCENTER | Graphics.TOP);
		compplete.draw(g, String.valueOf(letras[1]).toCharArray(), 66, 88,
				Graphics.HCENTER | Graphics.TOP);
		compplete.draw(g, String.valueOf(letras[2]).toCharArray(), 86, 88,
				Graphics.HCENTER | Graphics.TOP);

		// The letters are 20 px apart at x 46, 66 and 86. posicion 0 puts the dash under letras[0]
		// and posicion 2 under letras[2].
		compplete.draw(g, "-".toCharArray(), 66 + (posicion - 1) * 20, 98, Graphics.HCENTER | Graphics.TOP);

		drawSignals(g, 3, 0, 164);
		drawSignals(g, 2, 116, 164);
	}

	public final void drawTable(Graphics g1, String[][] resultados, String Puntaje, String jugador, String gol) {

		fillTiled(g1, 0, 0, 132, 176, tilemenus, 138);

		compplete.draw(g1, Puntaje.toCharArray(), 25, 44, Graphics.HCENTER | Graphics.TOP);
		compplete.draw(g1, jugador.toCharArray(), 68, 44, Graphics.HCENTER | Graphics.TOP);
		compplete.draw(g1, gol.toCharArray(), 126, 44, Graphics.RIGHT | Graphics.TOP);

		g1.setColor(16777215);

		// Draws five rows at y=63, 82, 101, 120 and 139. resultados needs at least five rows of at
		// least three strings, and the rank number is right-aligned at x=20.
		for (int p = 1; p <= 5; p++) {
			comple.draw(g1, Integer.toString(p).toCharArray(), 20, 44 + (19 * p), Graphics.RIGHT | Graphics.TOP);
			comple.draw(g1, resultados[p - 1][0].toCharArray(), 28, 44 + (19 * p),
					Graphics.LEFT | Graphics.TOP);
			comple.draw(g1, resultados[p - 1][1].toCharArray(), 71, 44 + (19 * p),
					Graphics.HCENTER | Graphics.TOP);
			comple.draw(g1, resultados[p - 1][2].toCharArray(), 112, 44 + (19 * p), Graphics.RIGHT | Graphics.TOP);
		}

		drawSignals(g1, 4, 116, 164);
	}

	/**
	 * Muestra un texto largo con titulo, desplazado segun desplazamiento.
	 */
	public final void drawScrollingText(Graphics g, String texto, String titulo, int desplazamiento) {

		fillTiled(g, 0, 0, 132, 176, tilemenus, 138);

		compplete.draw(g, titulo.toCharArray(), 66, 15, Graphics.HCENTER | Graphics.VCENTER);

		// visibleLines must already be set by layoutText for the same text; it stays 0 until
		// layoutText runs.
		comple.drawWrapped(g, texto.toCharArray(), 7, 25, 118, 93, Graphics.HCENTER | Graphics.TOP, desplazamiento,
				visibleLines);

		drawSignals(g, 6, 50, 164);
		drawSignals(g, 5, 68, 164);
		drawSignals(g, 4, 116, 164);
	}

	/**
	 * Muestra las instrucciones del juego y como control.
	 * 
	 * 
	 */

	public final void drawInstructions(Graphics g, String instruccionesAuxiliar) {

		fillTiled(g, 0, 0, 132, 176, tilemenus, 138);

		// Uses the same box as drawScrollingText but with a fixed offset of 0 and 20 instead of
		// visibleLines.
		comple.drawWrapped(g, instruccionesAuxiliar.toCharArray(), 7, 25, 118, 93,
				Graphics.HCENTER | Graphics.TOP, 0, 20);

		drawSignals(g, 3, 0, 164);
	}

	/**
	 * Metodo que muestra un texto parpadeanto, ideal para una pantalla de loading,
	 * inicio o carga.
	 * 
	 * @param g     Contexto del video.
	 * 
	 * @param texto Mensaje a mostrar.
	 */
	public final void drawBlinkingMessage(Graphics g, String texto) {
		fillTiled(g, 0, 0, 132, 176, tilemenus, 138);

		// Each call is one frame. Tracing from countBlinks 0: call 1 shows the text and then turns
		// it off, calls 2 to 11 hide it, and calls 12 to 21 show it. After that first frame, the
		// text stays on or off for 10 frames at a time.
		if (flagBlinks) {
			comple.draw(g, texto.toCharArray(), 66, 88, Graphics.HCENTER | Graphics.VCENTER);
		}

		if (countBlinks % 10 == 0)
			flagBlinks = !flagBlinks;

		countBlinks = countBlinks + 1;

		// Frame timing comes from the wall clock rather than a caller's value.
		ronalUnoEstatico.draw(g, 3, System.currentTimeMillis(), 66, 58, true);
	}

	public final void releaseBackground() {
		fondo = null;
	}

	public final void loadBackground() {
		// The old image is no longer held by this object while the new one loads.
		releaseBackground();
		fondo = loader.loadImage("fondo1.png");
	}

	public final void releaseResources() {
		tileImage = null;
		trans = null;
		ronaldinho = null;
		chilena = null;
		ball1 = null;

		// After this, the methods that draw tiles, trans or the three game animations throw
		// NullPointerException until loadGameAssets runs. An interrupted sleep is only printed.
		System.gc();

		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final void drawBorderTiles(Graphics g) {

		// fila
		for (int i = 0; i <= 10; i++) {
			// columna
			g.setClip((22 * 5), 22 * i, 22, 22);
			// Every window here shows the image at offset (44,44), which is the 22-px cell in
			// column 2, row 2 of tileImage. That cell fills the column at x=110 from y=0 down past
			// the screen bottom.
			g.drawImage(tileImage, (22 * 3) + 0, (22 * i) - 44, Graphics.TOP | Graphics.LEFT);
		}

		for (int i = 0; i <= 8; i++) {
			// columna
			g.setClip(i * 22, 22 * 7, 22, 22);
			// Uses the same cell (44,44) as above, drawn along the row at y=154, the last full
			// tile row of the 176-px screen.
			g.drawImage(tileImage, (i * 22) - 44, 110, Graphics.TOP | Graphics.LEFT);
		}

	}

	public final void loadGameAssets() {
		// Drops the previous game assets before loading new ones, so each loaded asset replaces
		// its earlier copy.
		releaseResources();
		tileImage = loader.loadImage("Tiles.png");
		trans = loader.loadImage("trans.png");
		ronaldinho = new Animation(loader.loadAnimation("ronaldinho.lqa"));
		chilena = new Animation(loader.loadAnimation("movimiento_maloso_y_pelotazo.lqa"));
		ball1 = new Animation(loader.loadAnimation("Ronaldinho_pelotazo.lqa"));
	}

}
