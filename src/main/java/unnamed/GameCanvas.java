package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * GameCanvas — clase principal del bucle de juego en MIDP.
 *
 * <p>Gestiona el bucle principal, los estados del juego y de los menús, el
 * movimiento del jugador y de los enemigos, el scroll del mapa, los niveles, las
 * vidas, el puntaje y la tabla de mejores puntajes.</p>
 */
public final class GameCanvas extends Canvas {

    /** Vista del juego. */
    public GameView view = null;

    /** Mantiene vivo el bucle principal. */
    public boolean running;

    /** Enemigos del nivel. */
    public Point[] enemies;

    /** Enemigos alcanzados por el chute en el nivel actual. */
    public int enemiesHit = 0;

    /** Puntos mostrados al recoger un balón de bonificación. */
    public int bonusPoints = 0;

    /** Puntos mostrados al alcanzar a un enemigo con el chute. */
    public int bonusValue = 0;

    /** Desplazamiento de la ventana de texto. */
    public int scrollOffset = 0;

    /** Número del mapa que se carga (1..10). */
    public int mapNumber = 0;

    /** El tiempo actual en milisegundos. */
    public long now = 0L;

    /** Referencia de tiempo del bucle principal. */
    public long frameStart = 0L;

    /** Sentido del scroll del texto: 0 = quieto, 1 = abajo, 2 = arriba. */
    public int scrollDir = 0;

    /** Indica si el jugador tiene el balón y puede chutar. */
    public boolean hasBall = false;

    /** Indica si ya se dio la vida extra por puntaje. */
    public boolean extraLifeGiven = false;

    /** Coordenada límite en y de los puntos de bonus. */
    public int pointsLimit = 0;

    /** La posición en y de los puntos de bonus. */
    public int pointsY = 0;

    /** La posición en x de los puntos de bonus. */
    public int pointsX = 0;

    /** Coordenada límite en y de los puntos por enemigo alcanzado. */
    public int bonusLimitY = 0;

    /** La posición en x de los puntos por enemigo alcanzado. */
    public int bonusX = 0;

    /** La posición en y de los puntos por enemigo alcanzado. */
    public int bonusY = 0;

    /**
     * Alphanumeric standard for user-defined names.
     */
    public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "-", "0", "1", "2", "3", "4", "5", "6", "7", "8",
            "9" };

    /** Stores the cursor characters for a new user-defined name. */
    public char[] nameChars = { 'A', 'A', 'A' };

    /** Stores the index of the user-defined name in the alphanumeric list. */
    public int[] nameIndices = { 0, 0, 0 }; // (range 0..LETTERS.length)

    /** Indicates which letter of the user-defined name is selected. */
    public int nameCursor;

    /** Balones numerados recogidos en el nivel actual. */
    public int goalCount = 0;

    /** Indica si los balones se recogieron en el orden correcto. */
    public boolean inOrder = true;

    /** Posición del siguiente balón en el orden correcto. */
    public int orderPos = 0;

    /** Indica si hay un movimiento pendiente del jugador. */
    public boolean hasPendingMove = false;

    /** Indica si ya se alineó al jugador en x en este cuadro. */
    public boolean movedX = false;

    /** Indica si ya se alineó al jugador en y en este cuadro. */
    public boolean movedY = false;

    /** Direccion del movimiento pendiente del jugador */
    private int pendingDirection = 0;

    private int pendingX = 0;
    private int pendingY = 0;
    private int maxScroll = 0;

    /** Fin de la pantalla de fin de nivel. */
    public long pauseUntil = 0L;

    /** Fin de la pantalla tras perder una vida. */
    public long resumeUntil = 0L;

    /** Fin de la pantalla de introducción. */
    public long introUntil = 0L;

    /** Fin de la pantalla de fin de juego. */
    public long gameOverUntil = 0L;

    /** Instante en que un enemigo alcanzó al jugador. */
    public long catchStart = 0L;

    /** Instante en que empezó el chute. */
    public long shotStart = 0L;

    /** Fin de la animación tras ser alcanzado por un enemigo. */
    public long catchUntil = 0L;

    public long orderUntil = 0L;

    /** Fin de la pausa del chute. */
    public long shotUntil = 0L;

    /** Etiqueta del idioma de mensaje */
    public String languageTitle = "";

    /** Etiqueta de selección de idioma */
    public String languageLabel = "";

    /** Etiqueta de la opción elegida en el menú principal */
    public String chooseLabel = "";

    /** Etiqueta de la opción elegida en el menú de opciones */
    public String optionsLabel = "";

    /** Ruta del archivo de textos del idioma elegido */
    public String textFilePath = null;

    /** Mensajes y texto del juego */
    public String[] texts = null;

    /** La posición en x del jugador. */
    private int playerX = 0;

    /** La posición en y del jugador. */
    private int playerY = 0;

    /** Desplazamiento en x del movimiento actual. */
    private int queuedX = 0;

    /** Desplazamiento en y del movimiento actual. */
    private int queuedY = 0;

    /** Cuadro actual de la animación. */
    private int animFrame = 0;

    /** Contador de cuadros para las animaciones lentas. */
    private int frameCounter = 0;

    /** La posición inicial en x del jugador. */
    private int homeX = 0;

    /** La posición inicial en y del jugador. */
    private int homeY = 0;

    /** La posición inicial en x de los enemigos. */
    private int enemyHomeX = 0;

    /** La posición inicial en y de los enemigos. */
    private int enemyHomeY = 0;

    /** La posición inicial en x del balón chutado. */
    private int shotStartX = 0;

    /** La posición inicial en y del balón chutado. */
    private int shotStartY = 0;

    /** Píxeles que avanza el jugador por paso. */
    private int playerStep = 0;

    /** Velocidad normal de los enemigos. */
    private int enemyStep = 0;

    /** Velocidad de los enemigos en el estado 3. */
    private int fastEnemyStep = 0;

    /** Píxeles que se desplaza el mapa por paso. */
    private int moveStep = 0;

    /** Tiempo en milisegundos que un enemigo alcanzado permanece inactivo. */
    private int enemyPause = 0;

    /** Dirección del jugador: 0 = derecha, 1 = arriba, 2 = abajo, 3 = izquierda. */
    private int shotDirection = 3;

    /** Desplazamiento en x del mapa. */
    private int offsetX = 0;

    /** Desplazamiento en y del mapa. */
    private int offsetY = 0;

    /** Estado actual del juego. */
    private int state = -1;

    /** Estado actual del menú. */
    private int menuState = 4;

    /** Menú desde el que se abrió la selección de idioma. */
    private int menuReturnState = 2;

    /** Estado al que se vuelve desde un menú. */
    private int returnState = -1;

    /** Modo de la vista: 0 muestra el panel con el mapa. */
    private int cameraMode = 1;

    /** Cantidad de balones numerados del primer nivel. */
    private int initialBalls = 2;

    /** Sonido: 1 = activado, 2 = desactivado. */
    public int soundOn = 1;
    /** Número de manejo para la música recibido del reproductor. */
    public int musicHandle = 0;
    public int transitionHandle = 0;
    public int goalHandle = 0;

    /** La posición actual en x del balón chutado. */
    public int ballX = 0;

    /** La posición actual en y del balón chutado. */
    public int ballY = 0;

    /** Fase del chute: 0 = en vuelo, 1 = en espera. */
    public int shotPhase = 1;

    /** Píxeles que avanza el balón chutado por cuadro. */
    private int shotStep = 0;

    /** Distancia máxima que recorre el balón chutado. */
    private int shotRange = 0;

    /** Cantidad de enemigos creados. */
    public int enemyCount = 50;

    /** Cantidad de enemigos activos. */
    public int activeEnemies = 0;

    /** Nivel actual del juego. */
    public int levelNumber = 1;

    /** Incremento de velocidad que se suma cada cinco niveles. */
    public int difficulty = 0;

    /** Vidas restantes en el juego actual. */
    public int lives = 0;

    /** Puntaje total. */
    public int score = 0;

    /** Cantidad de balones de bonificación del nivel. */
    public int bonusBallCount = 0;

    /** Opción elegida en la selección de idioma. */
    public int languageIndex = 0;

    /** Opción elegida en el menú principal. */
    public int mainMenuIndex = 1;

    /** Opción elegida en el menú de opciones. */
    public int optionsMenuIndex = 3;

    /** Opción elegida en el menú de pausa. */
    public int pauseMenuIndex = 0;

    /** Opción elegida en el aviso de partida guardada. */
    public int savedGameMenuIndex = 0;

    /** Cantidad de balones numerados del nivel actual. */
    public int orderLength = 0;

    /** Posición de lectura en la cadena guardada. */
    public int textParseIndex = 0;

    /** El Generador de Números Aleatorios para los enemigos. */
    public Random enemyRandom;

    /** Indica que el jugador no puede moverse más en y sin desplazar el mapa. */
    public boolean blockedY = false;
    /** Indica que el jugador no puede moverse más en x sin desplazar el mapa. */
    public boolean blockedX = false;

    /** Cola de eventos del teclado. */
    public KeyQueue keys = null;

    /** Tabla de mejores puntajes: nombre, puntaje y nivel. */
    public String[][] scoreTable;

    /** Random number generator that assigns numbers to each player. */
    public Random ballRandom = null;

    /** Posiciones de los balones numerados en el orden correcto. */
    public short[] orderedBalls;

    /** Posiciones de los balones del mapa, mezcladas. */
    public short[] shuffledBalls;

    /** Cantidad de posiciones de balones en el mapa. */
    public int shuffledCount = 0;

    /** Posición del balón que se está colocando. */
    public short currentBall = 0;

    /** Índice en shuffledBalls del balón que tendrá el jugador. */
    public int ballIndex = 0;

    /** Cargador de mapas */
    public MapLoader mapLoader;
    /** Textos de ayuda y de la serie */
    public String helpText = null;
    public String seriesText = null;

    /** Reproductor de sonido */
    public SoundPlayer sounds = null;

    /** Balones de bonificación recogidos en la vida actual. */
    public int bonusBallsTaken = 0;

    /** Referencia de la pantalla del dispositivo */
    public Display display = null;

    public GameCanvas(MIDlet m) {
        // Obtenemos referencia a la pantalla del dispositivo
        display = Display.getDisplay(m);

        setFullScreenMode(true); // Truco para que salgan las dimensiones reales

        // Creamos la vista de juego
        view = new GameView();

        // Creamos el generador de números al azar
        ballRandom = new Random(System.currentTimeMillis());

        sounds = new SoundPlayer();

        // Creamos el generador de movimientos de enemigos
        enemyRandom = new Random(System.currentTimeMillis());

        // Fijamos el tiempo inicial
        introUntil = System.currentTimeMillis() + 3000L;

        // Fijar el estado de la introducción del juego
        state = 6;

        // Creacion de la cola de eventos
        keys = new KeyQueue();

        // Limite de movimiento del panel
        maxScroll = 136 + view.mapHeight * (view.mapHeight / 10);

        // Creamos la tabla de mejores puntajes
        scoreTable = new String[5][4];
        if (Storage.open("scores") != null) {
            // Cargamos el record existente
            scoreTable = loadScores();
            // Ordenamos los puntajes
            sortScores();
            for (int x = 0; x < 5; x++) {
                System.out.println((x + 1) + "." + scoreTable[x][0] + " " + scoreTable[x][1] + " nivel " + scoreTable[x][2]);
            }
        } else {
            // Creamos un nuevo record
            createEmptyScores();
            // Cargamos el record recién creado
            scoreTable = loadScores();
        }
        // preparamos los sonidos
        musicHandle = sounds.load(view.loader.open("mainMusic.mid"), 0);
        transitionHandle = sounds.load(view.loader.open("transicion.mid"), 0);
        goalHandle = sounds.load(view.loader.open("bandera.mid"), 0);
    }

    /**
     * Busca las casillas de balón del mapa, las mezcla, coloca los balones
     * numerados y los de bonificación y muestra el balón del jugador.
     */
    private void placeBalls() {
        int i;
        int length = view.mapData.length;
        shuffledBalls = null;
        shuffledBalls = new short[length];
        shuffledCount = 0;
        // guardamos las casillas de balón del mapa
        for (i = 0; i < length; ++i) {
            if (view.mapData[i] == 11) {
                shuffledBalls[shuffledCount] = (short) i;
                ++shuffledCount;
            }
        }
        // mezclamos las posiciones
        for (i = 0; i < (shuffledCount * 2); ++i) {
            int j = Math.abs(ballRandom.nextInt() % shuffledCount);
            int i1 = Math.abs(ballRandom.nextInt() % shuffledCount);
            short k = shuffledBalls[j];
            shuffledBalls[j] = shuffledBalls[i1];
            shuffledBalls[i1] = k;
        }

        orderedBalls = new short[orderLength];
        currentBall = 0;
        // balones numerados en el orden en que deben recogerse
        for (i = 0; i < orderLength; ++i) {
            currentBall = shuffledBalls[i];
            view.mapData[currentBall] = 10;
            orderedBalls[i] = currentBall;
        }
        // asignamos una cantidad aleatoria de balones de bonificación
        bonusBallCount = Math.abs(ballRandom.nextInt() % 4);
        for (ballIndex = i; ballIndex < (i + bonusBallCount); ++ballIndex) {
            currentBall = shuffledBalls[ballIndex];
            // calculamos el tipo de balón al azar
            switch (Math.abs(ballRandom.nextInt() % 3) + 1) {
                case 1:
                    view.mapData[currentBall] = 9;
                    break;
                case 2:
                    view.mapData[currentBall] = 13;
                    break;
                case 3:
                    view.mapData[currentBall] = 21;
                    break;
                default:
                    break;
            }
        }
        // mostramos el balon en la pantalla
        showBall();
    }

    /**
     * Coloca en el mapa el balón que el jugador debe recoger para chutar.
     */
    private void showBall() {
        currentBall = shuffledBalls[ballIndex];
        System.out.println("el balon esta en :" + currentBall);
        view.mapData[currentBall] = 22;
    }

    /**
     * Carga el primer mapa e inicializa los valores del juego.
     */
    private void loadLevel() {
        view.releaseBackground();
        view.loadGameAssets();
        inOrder = true;
        levelNumber = 1;
        mapNumber = levelNumber;
        mapLoader = null;
        mapLoader = new MapLoader("/mapa" + mapNumber + ".bin");
        mapLoader.load();
        view.mapWidth = mapLoader.width;
        view.mapHeight = mapLoader.height;
        view.mapData = mapLoader.readTiles();
        // Fijamos la posición inicial del jugador y de los enemigos
        homeX = 33;
        homeY = 33;
        enemyHomeX = 231;
        enemyHomeY = 187;
        playerX = homeX;
        playerY = homeY;
        orderLength = initialBalls;
        repaintNow();
        placeBalls();
        activeEnemies = 4;
        score = 0;
        extraLifeGiven = false;
        difficulty = 0;
        orderPos = 0;
        playerStep = 4;
        enemyStep = 4;
        fastEnemyStep = 2;
        moveStep = 4;
        enemyPause = 6000;
        shotStep = 2 * playerStep;
        shotRange = 100;
        ballX = shotStartX;
        ballY = shotStartY;
        enemies = new Point[enemyCount];
        for (int i = 0; i < enemyCount; ++i) {
            enemies[i] = new Point(2, enemyHomeX, enemyHomeY, enemyStep);
            repaintNow();
        }
        lives = 3;
        goalCount = 0;
        enemiesHit = 0;
        repaintNow();
    }

    /**
     * Pasa al siguiente nivel: aumenta la dificultad y carga el mapa siguiente.
     */
    private void nextLevel() {
        view.showBonusPoints = false;
        orderPos = 0;
        view.iniX = 7;
        view.iniY = 136;
        hasBall = false;
        // cada cinco niveles aumenta la velocidad
        if (levelNumber % 5 == 0) {
            ++difficulty;
            playerStep += difficulty;
            enemyStep += difficulty;
            fastEnemyStep += difficulty;
            moveStep += difficulty;
        }
        // cada cuatro niveles se agrega un enemigo
        if (levelNumber % 4 == 0) {
            ++activeEnemies;
        }
        if (enemyPause > 1000) {
            enemyPause -= 500;
        }
        ++levelNumber;
        // hay 10 mapas que se repiten
        mapNumber = levelNumber;
        if (mapNumber > 10) {
            mapNumber = (levelNumber - 1) % 10 + 1;
        }
        // un balón numerado más por nivel
        ++orderLength;
        mapLoader = null;
        mapLoader = new MapLoader("/mapa" + mapNumber + ".bin");
        mapLoader.load();
        view.mapWidth = mapLoader.width;
        view.mapHeight = mapLoader.height;
        view.mapData = mapLoader.readTiles();
        inOrder = true;
        placeBalls();
        goalCount = 0;
        enemiesHit = 0;
        playerX = homeX;
        playerY = homeY;
        for (int i = 0; i < activeEnemies; ++i) {
            enemies[i].x = enemyHomeX;
            enemies[i].y = enemyHomeY;
            enemies[i].state = 2;
        }
        offsetX = 0;
        offsetY = 0;
        movedX = false;
        orderUntil = 0L;
        pauseUntil = 0L;
        catchUntil = 0L;
        catchStart = 0L;
        hasBall = false;
    }

    /**
     * paint the view
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 1:
            case 9:
            case 10:
            case 11:
                view.drawBorderTiles(g);
                view.drawTiles(g, offsetX, offsetY);
                view.drawBallNumbers(g, orderedBalls, orderLength, offsetX, offsetY);
                paintEnemies(g);
                paintPlayer(g, hasBall);
                if (view.showBonusPoints) {
                    view.drawNumber(g, pointsX + offsetX, pointsY + offsetY, bonusPoints);
                }
                if (view.showHitPoints) {
                    view.drawNumber(g, bonusX + offsetX, bonusY + offsetY, bonusValue);
                }
                if (cameraMode == 0) {
                    paintMapMarkers(g, enemies, offsetX, offsetY, playerX, playerY);
                }
                paintHud(g);
                view.drawSignals(g, 4, 0, 164);
                return;
            case 2:
                paintMenu(g);
                return;
            case 3:
                view.drawScorePanel(g, texts[22], texts[19], texts[21], enemiesHit, goalCount, texts[20], texts[29],
                        bonusBallsTaken, score, inOrder, texts[32], 1000);
                return;
            case 4:
                view.drawMessageScreen(g, texts[24], now);
                return;
            case 5:
                view.drawTiledMessage(g, texts[23]);
                return;
            case 6:
                view.drawLogo(g);
                return;
            case 7:
                view.drawPauseMenu(g, texts, pauseMenuIndex, soundOn, texts[30], texts[31]);
                return;
            case 8:
                view.drawResultScreen(g, score, nameChars, nameCursor, texts[34]);
                return;
            case 12:
                view.drawBlinkingMessage(g, texts[27]);
                break;
            case 13:
                view.drawBorderTiles(g);
                view.drawTiles(g, offsetX, offsetY);
                view.drawBallNumbers(g, orderedBalls, orderLength, offsetX, offsetY);
                paintEnemies(g);
                paintPlayer(g, hasBall);
                if (cameraMode == 0) {
                    paintMapMarkers(g, enemies, offsetX, offsetY, playerX, playerY);
                }
                view.drawKickAnim(g, ballX, ballY, now, shotDirection, shotPhase);
                paintHud(g);
                return;
            case 14:
                // Instrucciones
                view.drawInstructions(g, texts[33]);
                return;
            default:
                break;
        } // fin estado del juego
    } // fin paint()

    /**
     * Dibuja al jugador con el tiempo de animación que corresponde al estado.
     */
    private void paintPlayer(Graphics g, boolean withBall) {
        long time;
        switch (state) {
            case 1:
            case 9:
            case 11:
                time = now;
                break;
            case 10:
                time = now - catchStart;
                break;
            case 13:
                time = now - shotStart;
                break;
            default:
                return;
        }
        view.drawPlayerAnim(g, time, shotDirection, playerX, playerY, state, shotPhase, withBall);
    } // fin paintPlayer()

    /**
     * paintMenu(): paints the state of menu activity.
     */
    private void paintMenu(Graphics g) {
        switch (menuState) {
            case 1:
                view.drawLanguageMenu(g, languageLabel, languageTitle, menuReturnState);
                return;
            case 2:
                view.drawSoundQuestion(g, texts[0]);
                return;
            case 3:
                view.drawMainMenu(g, chooseLabel);
                return;
            case 6:
                view.drawSavedGameMenu(g, texts, savedGameMenuIndex);
                return;
            case 7:
                view.drawOptionsMenu(g, optionsLabel);
                return;
            case 8:
                view.drawScrollingText(g, texts[18], texts[3], scrollOffset);
                return;
            case 9:
                view.drawScrollingText(g, texts[25], texts[4], scrollOffset);
                return;
            case 10:
                view.drawTable(g, scoreTable, texts[15], texts[17], texts[16]);
                return;
            case 11:
                // letrero que se muestra mientras se espera una tecla
                view.drawTextBox(g, texts[26]);
                break;
            default:
                break;
        }
    } // fin paintMENU

    /**
     * Bucle principal: actualiza el estado, repinta y duerme hasta completar
     * unos 80 ms por cuadro.
     */
    public final void runLoop() {
        running = true;
        long actionEnd;
        while (running) {
            now = System.currentTimeMillis() - frameStart;
            updateState();
            repaint();
            serviceRepaints();
            if ((actionEnd = System.currentTimeMillis() - frameStart) - now < 80L) {
                // sleep for only the remainder of the frame
                GameCanvas.sleep(80 - (int) (actionEnd - now));
                continue;
            }
            // Arbitrary short time to give other threads a chance.
            GameCanvas.sleep(5);
        }
    }

    /**
     * Procesa las teclas durante el juego: flechas o 2/4/6/8 mueven, fuego o 5
     * chuta, 0 alterna el panel del mapa, 1 termina el nivel y las teclas de
     * menú abren el menú de pausa.
     */
    private void handleGameInput() {
        while (keys.available) {
            char k = keys.next();
            // Filter all but key press events.
            if (keys.kind != 0) {
                continue;
            }
            switch (k) {
                case '\0':
                case '\u0001':
                    returnState = 1;
                    state = 7;
                    break;
                case '\u0002':
                case '5':
                    if (hasBall) {
                        setShotTarget();
                        // Record the instant when the timed animation begins
                        shotStart = now;
                        shotUntil = now + 300L;
                        state = 13;
                    }
                    break;
                case '\u0003':
                case '4':
                    tryMove(-playerStep, 0, 3);
                    break;
                case '\u0004':
                case '6':
                    tryMove(playerStep, 0, 0);
                    break;
                case '\u0005':
                case '2':
                    tryMove(0, -playerStep, 1);
                    break;
                case '\u0006':
                case '8':
                    tryMove(0, playerStep, 2);
                    break;
                case '0':
                    switch (cameraMode) {
                        case 0:
                            cameraMode = 1;
                            break;
                        case 1:
                            cameraMode = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                case '1':
                    state = 3;
                    break;
                default:
                    break; // unused keys
            }
        }
    } // end handleGameInput()

    /**
     * Encola la tecla presionada para procesarla en la siguiente iteración del
     * bucle principal.
     */
    public final void keyPressed(int keyCode) {
        keys.press(keyCode);
    }

    public final void keyReleased(int keyCode) {
        if (state == 2) {
            keys.release(keyCode);
        }
    }

    /**
     * Fija el punto de partida del balón chutado según la dirección del jugador.
     */
    private void setShotTarget() {
        switch (shotDirection) {
            case 0:
                shotStartX = playerX + 22;
                shotStartY = playerY + 4;
                break;
            case 1:
                shotStartX = playerX;
                shotStartY = playerY - 22;
                break;
            case 2:
                shotStartX = playerX;
                shotStartY = playerY + 22;
                break;
            case 3:
                shotStartX = playerX - 22;
                shotStartY = playerY + 4;
                break;
            default:
                return;
        }
        ballX = shotStartX;
        ballY = shotStartY;
    } // setShotTarget()

    /**
     * Process user-generated events from the key event queue.
     */
    private void handleMenuInput() {
        switch (menuState) {
            case 1:
                handleLanguageInput();
                return;
            case 2:
                handleSoundInput();
                return;
            case 3:
                handleMainMenuInput();
                return;
            case 7:
                handleOptionsInput();
                return;
            case 10:
                handleScoreTableInput();
                break;
            default:
                break;
        } // end switch (menu state)
    } // end handleMenuInput()

    /**
     * Teclas en la tabla de puntuaciones: vuelve al menú que corresponde.
     */
    private void handleScoreTableInput() {
        while (keys.available) {
            char k = keys.next();
            // Filter all but key press events.
            if (keys.kind != 0) {
                continue;
            }
            switch (k) {
                case '\u0001':
                case '\u0002':
                case '5':
                    switch (returnState) {
                        case 1:
                            state = 2;
                            menuState = 3;
                            break;
                        case 2:
                            state = 2;
                            menuState = 7;
                            break;
                        default:
                            break;
                    } // end switch (return state)
                    break;
                default:
                    break; // excess key event
            } // end switch (key event)
        } // end while
    } // end handleScoreTableInput()

    /**
     * Teclas del menú de opciones: sonido, idioma y puntuaciones.
     */
    private void handleOptionsInput() {
        while (keys.available) {
            char keyValue = keys.next();
            // Filter all but key press events.
            if (keys.kind != 0) {
                continue;
            }
            switch (keyValue) {
                case '\0':
                case '\u0002':
                case '5':
                    switch (optionsMenuIndex) {
                        case 1: // Sonido
                            toggleSound();
                            menuState = 7;
                            break;
                        case 2: // Idioma
                            menuReturnState = 7;
                            menuState = 1;
                            break;
                        case 3: // Puntuaciones
                            returnState = 2;
                            menuState = 10;
                            break;
                        default:
                            break;
                    }
                    break;
                case '\u0001':
                    menuState = 3;
                    break;
                case '\u0003':
                case '4':
                    optionsMenuIndex -= 1;
                    if (optionsMenuIndex < 1) {
                        optionsMenuIndex = 3;
                    }
                    break;
                case '\u0004':
                case '6':
                    optionsMenuIndex += 1;
                    if (optionsMenuIndex > 3) {
                        optionsMenuIndex = 1;
                    }
                    break;
                default:
                    break; // excess key event
            }
        }
    } // end handleOptionsInput()

    /**
     * Teclas del menú principal: jugar, opciones, ayuda, serie y salir.
     */
    private void handleMainMenuInput() {
        while (keys.available) {
            char keyValue = keys.next();
            // Filter all but key press events.
            if (keys.kind != 0) {
                continue;
            }
            switch (keyValue) {
                case '\0':
                case '\u0002':
                case '5':
                    switch (mainMenuIndex) {
                        case 1: // jugar
                            if (Storage.open("Game") == null) {
                                state = 14;
                            } else {
                                // hay una partida guardada
                                menuState = 6;
                            }
                            break;
                        case 2:
                            menuState = 7;
                            break;
                        case 3: // ayuda
                            System.out.println("ayuda");
                            view.layoutText(helpText);
                            returnState = 2;
                            menuState = 8;
                            break;
                        case 4: // serie
                            view.layoutText(seriesText);
                            returnState = 2;
                            menuState = 9;
                            break;
                        case 5: // salir
                            running = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case '\u0003':
                case '4':
                    mainMenuIndex -= 1;
                    if (mainMenuIndex < 1) {
                        mainMenuIndex = 5;
                    }
                    break;
                case '\u0004':
                case '6':
                    mainMenuIndex += 1;
                    if (mainMenuIndex > 5) {
                        mainMenuIndex = 1;
                    }
                    break;
                default:
                    break; // excess key event
            } // switch (key value)
        } // end while
    } // end handleMainMenuInput()

    /**
     * Teclas de la selección de idioma.
     */
    private void handleLanguageInput() {
        while (keys.available) {
            char keyValue = keys.next();
            // Filter all but key press events.
            if (keys.kind != 0) {
                continue;
            }
            switch (keyValue) {
                case '\0':
                case '\u0002':
                case '5':
                    if (menuReturnState == 4) {
                        // primera elección al iniciar el juego
                        loadTexts(languageIndex);
                        view.loadBackground();
                        view.releaseResources();
                        menuState = 2;
                    } else {
                        loadTexts(languageIndex);
                        menuState = 7;
                    }
                    break;
                case '\u0001':
                    if (menuReturnState == 7) {
                        menuState = 7;
                    }
                    break;
                case '\u0003':
                case '4':
                    languageIndex -= 1;
                    if (languageIndex < 0) {
                        languageIndex = 3;
                    }
                    break;
                case '\u0004':
                case '6':
                    languageIndex += 1;
                    if (languageIndex > 3) {
                        languageIndex = 0;
                    }
                    break;
                default:
                    break; // excess key event
            } // end switch (key value)
        } // end while
    } // end handleLanguageInput()

    /**
     * loadTexts(): sets the language of game play per the given value and reads the
     * text resource file into the texts String array.
     *
     * @param id id
     */
    private void loadTexts(int id) {
        switch (id) {
            case 0:
                textFilePath = "/textos_ES.txt";
                break;
            case 1:
                textFilePath = "/textos_EN.txt";
                break;
            case 2:
                textFilePath = "/textos_FR.txt";
                break;
            case 3:
                textFilePath = "/textos_AL.txt";
                break;
            default:
                break;
        } // end switch (language state)
        texts = null;
        texts = Storage.split(Storage.readResource(textFilePath), 37);
        helpText = texts[18];
        seriesText = Storage.replace(texts[25], "$SERIE$", "LQSMS6001");
        texts[25] = seriesText;
        // Finalmente grabamos el idioma seleccionado
        saveLanguage();
    } // end loadTexts()

    /**
     * save the selected language item
     */
    private void saveLanguage() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream p = new DataOutputStream(stream);
            StringBuffer b = new StringBuffer("");
            b.append(languageIndex);
            b.append("#");
            p.writeUTF(b.toString());
            Storage.write("Idioma", stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // saveLanguage()

    /**
     * Release cycles from CPU in order to service other threads.
     */
    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } // end try
        catch (InterruptedException error) {
            // Do nothing.
        } // end catch
    } // end sleep()

    /**
     * Draw the score, level and remaining lives during gameplay.
     */
    private void paintHud(Graphics g) {
        view.drawScoreAndLevel(g, score, levelNumber, texts[35], texts[36]);
        view.drawLivesCount(g, lives);
    } // end paint game state

    /**
     * produce a vibration in the mobile ... if possible
     */
    private void vibrate() {
        try {
            display.vibrate(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Control the behavior of gameplay based on the current state of activity.
     */
    private void updateState() {
        switch (state) {
            case 1:
            case 9:
            case 11:
                handleGameInput();
                updateMovement();
                updateEnemies();
                updateCamera();
                updateTimers();
                updateBonusPoints();
                updateHitPoints();
                if (sounds.isPlaying(musicHandle)) {
                    sounds.stop(musicHandle);
                    return;
                }
                break;
            case 2:
                handleMenuInput();
                updateMenu();
                return;
            case 3:
            case 5:
                frameCounter++;
                if (frameCounter == 2) {
                    animFrame = (animFrame + 1) % 2;
                    frameCounter = 0;
                }
                updateTimers();
                return;
            case 4:
                updateGameOver();
                return;
            case 6:
                updateIntro();
                return;
            case 7:
                handlePauseMenuInput();
                return;
            case 8:
                handleNameEntry();
                return;
            case 10:
                frameCounter++;
                if (frameCounter == 4) {
                    if (animFrame < 2) {
                        ++animFrame;
                    }
                    frameCounter = 0;
                }
                updateTimers();
                return;
            case 13:
                updateMovement();
                updateEnemies();
                updateShot();
                updateCamera();
                updateTimers();
                return;
            case 14:
                startNewGame();
                break;
            default:
                break; // switch state
        } // end state
    } // end updateState()

    /**
     * En la pantalla de instrucciones, fuego o 5 borran la partida guardada y
     * empiezan un juego nuevo.
     */
    private void startNewGame() {
        while (keys.available) {
            char k = keys.next();
            // Filter all but key press events.
            if (keys.kind != 0) {
                continue;
            }
            switch (k) {
                case '\0':
                case '5':
                    view.countBlinks = 0;
                    state = 12;
                    Storage.delete("Game");
                    resetLevelState();
                    loadLevel();
                    state = 11;
                    returnState = 1;
                    break;
                default:
                    break;
            }
        }
    } // end startNewGame()

    /**
     * Sube los puntos de bonus mostrados hasta su límite.
     */
    private void updateBonusPoints() {
        if (view.showBonusPoints) {
            if (pointsY >= pointsLimit) {
                pointsY -= 2;
                return;
            }
            view.showBonusPoints = false;
        }
    }

    /**
     * Sube los puntos por enemigo alcanzado hasta su límite.
     */
    private void updateHitPoints() {
        if (view.showHitPoints) {
            if (bonusY >= bonusLimitY) {
                bonusY -= 2;
                return;
            }
            view.showHitPoints = false;
        }
    }

    /**
     * Mueve el balón chutado y termina el chute al superar su alcance o al
     * llegar a una casilla que no es transitable.
     */
    private void updateShot() {
        int targetX = 0;
        int targetY = 0;
        switch (shotPhase) {
            case 0:
                switch (shotDirection) {
                    case 0:
                        ballX += shotStep;
                        break;
                    case 1:
                        ballY -= shotStep;
                        break;
                    case 2:
                        ballY += shotStep;
                        break;
                    case 3:
                        ballX -= shotStep;
                        break;
                    default:
                        break;
                }
                if (Math.abs(ballX - shotStartX) > shotRange || Math.abs(ballY - shotStartY) > shotRange) {
                    shotPhase = 1;
                    state = 1;
                }
                // punto de prueba, detrás del frente del balón
                switch (shotDirection) {
                    case 0:
                        targetX = ballX - offsetX - 11;
                        targetY = ballY - offsetY;
                        break;
                    case 1:
                        targetY = ballY - offsetY + 11;
                        targetX = ballX - offsetX;
                        break;
                    case 2:
                        targetY = ballY - offsetY - 11;
                        targetX = ballX - offsetX;
                        break;
                    case 3:
                        targetX = ballX - offsetX + 11;
                        targetY = ballY - offsetY;
                        break;
                    default:
                        break;
                }
                byte tile = view.mapData[targetX / 22 + targetY / 22 * view.mapWidth];
                if (tile != 10 && tile != 12 && tile != 11 && tile != 13 && tile != 21 && tile != 9 && tile != 22) {
                    state = 1;
                    shotPhase = 1;
                }
                return;
            case 1:
                if (now >= shotUntil) {
                    shotPhase = 0;
                }
                return;
            default:
                return;
        }
    } // end updateShot()

    /**
     * Teclas del menú de pausa: seguir, sonido, ayuda, guardar y salir.
     */
    private void handlePauseMenuInput() {
        while (keys.available) {
            char k = keys.next();
            // Filter all but key press events.
            if (keys.kind != 0) {
                continue;
            }
            switch (k) {
                case '\0':
                case '\u0002':
                case '5':
                    switch (pauseMenuIndex) {
                        case 0:
                            state = 1;
                            break;
                        case 1:
                            toggleSound();
                            state = 7;
                            break;
                        case 2:
                            view.layoutText(helpText);
                            returnState = 1;
                            state = 2;
                            menuState = 8;
                            break;
                        case 3:
                            saveGame();
                            view.releaseResources();
                            view.loadBackground();
                            state = 2;
                            menuState = 3;
                            break;
                        default:
                            break;
                    }
                    break;
                case '\u0001':
                    state = 1;
                    break;
                case '\u0005':
                case '2':
                    pauseMenuIndex--;
                    if (pauseMenuIndex < 0) {
                        pauseMenuIndex = 3;
                    }
                    break;
                case '\u0006':
                case '8':
                    pauseMenuIndex++;
                    if (pauseMenuIndex > 3) {
                        pauseMenuIndex = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    } // end handlePauseMenuInput()

    /**
     * Teclas del aviso de partida guardada: continuarla o empezar otra.
     */
    private void handlePopupInput() {
        while (keys.available) {
            char k = keys.next();
            // Filter all but key press events.
            if (keys.kind != 0) {
                continue;
            }
            switch (k) {
                case '\0':
                case '\u0002':
                case '5':
                    switch (savedGameMenuIndex) {
                        case 0:
                            view.countBlinks = 0;
                            state = 12;
                            view.releaseBackground();
                            view.loadGameAssets();
                            loadGame();
                            state = 1;
                            returnState = 1;
                            break;
                        case 1:
                            menuState = 11;
                            break;
                        default:
                            System.out.println("Error con la opcion del popup");
                            break;
                    }
                    break;
                case '\u0001':
                    state = 2;
                    menuState = 3;
                    break;
                case '\u0005':
                case '2':
                    savedGameMenuIndex--;
                    if (savedGameMenuIndex < 0) {
                        savedGameMenuIndex = 1;
                    }
                    break;
                case '\u0006':
                case '8':
                    savedGameMenuIndex++;
                    if (savedGameMenuIndex > 1) {
                        savedGameMenuIndex = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Teclas de la pregunta inicial de sonido.
     */
    private void handleSoundInput() {
        while (keys.available) {
            char k = keys.next();
            // Filter all but key press events.
            if (keys.kind != 0) {
                continue;
            }
            switch (k) {
                case '\0':
                case '\u0002':
                case '5':
                    System.out.println("Sondio Activado");
                    view.loadBackground();
                    view.releaseResources();
                    soundOn = 1;
                    break;
                case '\u0001':
                    view.loadBackground();
                    view.releaseResources();
                    System.out.println("Sondio Desactivado");
                    soundOn = 2;
                    break;
                default:
                    continue;
            }
            menuState = 3;
        }
    }

    /**
     * Activa o desactiva el sonido y actualiza su etiqueta.
     */
    private void toggleSound() {
        if (soundOn == 1) {
            soundOn = 2;
            optionsLabel = texts[31];
        } else {
            soundOn = 1;
            optionsLabel = texts[30];
        }
        System.out.println("Sonido Activado desactivado");
    }

    /**
     * Actualiza el menú activo.
     */
    private void updateMenu() {
        switch (menuState) {
            case 1:
                updateLanguageLabels();
                return;
            case 2:
                return;
            case 3:
                updateMainMenu();
                return;
            case 4:
                // sin idioma guardado se pregunta al usuario
                if (Storage.open("Idioma") == null) {
                    menuReturnState = 4;
                    menuState = 1;
                    return;
                }
                loadLanguage();
                loadTexts(languageIndex);
                menuState = 2;
                return;
            case 6:
                handlePopupInput();
                return;
            case 7:
                updateOptionsMenu();
                return;
            case 8:
                handleTextScroll();
                return;
            case 9:
                handleTextScroll();
                return;
            case 10:
                handleScoreTableInput();
                return;
            case 11:
                handleNewGamePrompt();
                break;
            default:
                break;
        }
    }

    /**
     * Teclas del aviso de juego nuevo.
     */
    private void handleNewGamePrompt() {
        while (keys.available) {
            char k = keys.next();
            // Filter all but key press events.
            if (keys.kind != 0) {
                continue;
            }
            switch (k) {
                case '\0':
                    state = 14;
                    break;
                case '\u0001':
                    menuState = 3;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Teclas de la ventana de texto desplazable.
     */
    private void handleTextScroll() {
        while (keys.available) {
            char k = keys.next();
            // al soltar la tecla se detiene el scroll
            if (keys.kind != 0) {
                scrollDir = 0;
                continue;
            }
            switch (k) {
                case '\u0001':
                    scrollOffset = 0;
                    if (returnState == 2) {
                        menuState = 3;
                    }
                    if (returnState != 1 && returnState != 11) {
                        break;
                    }
                    state = 1;
                    repaint();
                    serviceRepaints();
                    state = 7;
                    break;
                case '\u0005':
                case '2':
                    scrollDir = 2;
                    break;
                case '\u0006':
                case '8':
                    scrollDir = 1;
                    break;
                default:
                    break;
            }
        }
        switch (scrollDir) {
            case 1:
                scrollOffset++;
                if (scrollOffset > view.textLineCount - 5) {
                    scrollOffset = view.textLineCount - 5;
                }
                break;
            case 2:
                scrollOffset--;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Actualiza la etiqueta del menú de opciones y la música.
     */
    private void updateOptionsMenu() {
        switch (optionsMenuIndex) {
            case 1:
                switch (soundOn) {
                    case 1:
                        optionsLabel = texts[30];
                        break;
                    case 2:
                        optionsLabel = texts[31];
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                optionsLabel = texts[7];
                break;
            case 3:
                optionsLabel = texts[8];
                break;
            default:
                break;
        }
        switch (soundOn) {
            case 1:
                if (!sounds.isPlaying(musicHandle)) {
                    sounds.play(musicHandle);
                }
                break;
            case 2:
                if (sounds.isPlaying(musicHandle)) {
                    sounds.stop(musicHandle);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Actualiza la música y la etiqueta del menú principal.
     */
    private void updateMainMenu() {
        switch (soundOn) {
            case 1:
                if (!sounds.isPlaying(musicHandle)) {
                    sounds.play(musicHandle);
                }
                break;
            case 2:
                if (sounds.isPlaying(musicHandle)) {
                    sounds.stop(musicHandle);
                }
                break;
            default:
                break;
        }
        switch (mainMenuIndex) {
            case 1:
                chooseLabel = texts[1];
                break;
            case 2:
                chooseLabel = texts[2];
                break;
            case 3:
                chooseLabel = texts[3];
                break;
            case 4:
                chooseLabel = texts[4];
                break;
            case 5:
                chooseLabel = texts[5];
                break;
            default:
                break;
        }
    }

    /**
     * Actualiza las etiquetas de la selección de idioma.
     */
    private void updateLanguageLabels() {
        switch (languageIndex) {
            case 0:
                languageLabel = "ESPA\u00d1OL";
                languageTitle = "ELIJA UN IDIOMA";
                break;
            case 1:
                languageLabel = "ENGLISH";
                languageTitle = "CHOOSE A LANGUAGE";
                break;
            case 2:
                languageLabel = "FRAN\u00e7OISE";
                languageTitle = "CHOISIR VOTRE LANGUJE";
                break;
            case 3:
                languageLabel = "DEUTCH";
                languageTitle = "SPRACHE WECHSLEN";
                break;
            default:
                break;
        }
    }

    /**
     * Termina la introducción cuando se cumple su tiempo.
     */
    private void updateIntro() {
        if (now >= introUntil) {
            state = 2;
            view.logo = null;
        }
    }

    /**
     * Anima y mueve los enemigos activos; los inactivos vuelven a moverse al
     * cumplirse su tiempo.
     */
    private void updateEnemies() {
        for (int i = 0; i < activeEnemies; i++) {
            enemies[i].frameTick++;
            if (enemies[i].frameTick == 2) {
                enemies[i].frame = (enemies[i].frame + 1) % 3;
                enemies[i].frameTick = 0;
            }
            if (enemies[i].state != 4) {
                updateEnemy(enemies[i]);
            } else if (now >= enemies[i].respawnTime) {
                enemies[i].state = 2;
            }
        }
    }

    /**
     * Controla vidas, vida extra y los tiempos de las pantallas del juego.
     */
    private void updateTimers() {
        switch (state) {
            case 1:
            case 11:
                if (lives == 0) {
                    gameOverUntil = now + 3000L;
                    state = 4;
                    return;
                }
                // vida extra a los 4000 puntos
                if (score >= 4000 && !extraLifeGiven) {
                    lives++;
                    extraLifeGiven = true;
                    return;
                }
                break;
            case 3:
                if (now >= pauseUntil) {
                    nextLevel();
                    state = 1;
                    return;
                }
                break;
            case 4:
                updateGameOver();
                break;
            case 5:
                if (now >= resumeUntil) {
                    lives--;
                    resetLevelState();
                    hasBall = false;
                    showBall();
                    state = 1;
                    return;
                }
                break;
            case 9:
                if (lives == 0) {
                    gameOverUntil = now + 3000L;
                    state = 4;
                    return;
                }
                if (score >= 4000 && !extraLifeGiven) {
                    lives++;
                    extraLifeGiven = true;
                }
                if (now >= orderUntil) {
                    state = 1;
                    return;
                }
                break;
            case 10:
                if (now >= catchUntil) {
                    resumeUntil = now + 3300L;
                    state = 5;
                    frameCounter = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Al terminar la pantalla de fin de juego pide el nombre si hay récord o
     * vuelve al menú.
     */
    private void updateGameOver() {
        if (now >= gameOverUntil) {
            if (isHighScore(score, scoreTable)) {
                state = 8;
                view.releaseResources();
                view.loadBackground();
                Storage.delete("Game");
                return;
            }
            Storage.delete("Game");
            System.out.println("finGameover");
            resetLevelState();
            state = 2;
            view.releaseResources();
            view.loadBackground();
            menuState = 3;
        }
    }

    /**
     * Desliza el panel del mapa según el modo de la vista.
     */
    private void updateCamera() {
        switch (cameraMode) {
            case 0:
                if (view.iniY > 136) {
                    view.iniY = view.iniY - 12;
                }
                return;
            case 1:
                if (view.iniY <= maxScroll) {
                    view.iniY = view.iniY + 12;
                }
                return;
            default:
                return;
        }
    }

    private static boolean isHighScore(int value, String[][] table) {
        for (int i = 0; i < 5; i++) {
            if (value >= Integer.parseInt(table[i][1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cambia la dirección del jugador si puede moverse; si no, guarda el
     * movimiento como pendiente.
     */
    private void tryMove(int dx, int dy, int direction) {
        if (canMove(offsetX, offsetY, dx, dy, direction)) {
            shotDirection = direction;
            queuedX = dx;
            queuedY = dy;
            hasPendingMove = false;
        } else {
            pendingDirection = direction;
            pendingX = dx;
            pendingY = dy;
            hasPendingMove = true;
        }
    }

    /**
     * Indica si el jugador puede avanzar; lo alinea con la fila o columna de
     * casillas cuando está cerca de ella.
     */
    private boolean canMove(int ox, int oy, int dx, int dy, int direction) {
        int tile = tileAhead(playerX, ox, playerY, oy, dx, dy, direction);
        if (tile != 11 && tile != 10 && tile != 12 && tile != 13 && tile != 21 && tile != 9 && tile != 22) {
            return false;
        }
        if (direction != 1 && direction != 2) {
            int rel = playerY - oy;
            if (Math.abs(rel % 22 - 11) < playerStep) {
                if (!movedY) {
                    movedY = true;
                    playerY -= rel % 22 - 11;
                    return true;
                }
                return true;
            }
            return false;
        }
        int rel = playerX - ox;
        if (Math.abs(rel % 22 - 11) < playerStep) {
            if (!movedX) {
                movedX = true;
                playerX -= rel % 22 - 11;
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Indica si el enemigo puede avanzar en la dirección dada; lo alinea con la
     * fila o columna de casillas cuando está cerca de ella.
     */
    private boolean canEnemyMove(int ox, int oy, Point enemy, int direction) {
        int step = enemy.state == 3 ? fastEnemyStep : enemyStep;
        int tile = enemyTileAhead(enemy.x, enemy.y, enemy.dx, enemy.dy, direction);
        if (tile != 11 && tile != 10 && tile != 12 && tile != 13 && tile != 21 && tile != 9 && tile != 22) {
            return false;
        }
        if (direction != 1 && direction != 2) {
            int y = enemy.y;
            if (Math.abs(y % 22 - 11) < step) {
                if (!enemy.snappedY) {
                    enemy.snappedY = true;
                    enemy.y -= y % 22 - 11;
                    return true;
                }
                return true;
            }
            return false;
        }
        int x = enemy.x;
        if (Math.abs(x % 22 - 11) < step) {
            if (!enemy.snappedX) {
                enemy.snappedX = true;
                enemy.x -= x % 22 - 11;
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Casilla del mapa delante del jugador.
     */
    private int tileAhead(int x, int ox, int y, int oy, int dx, int dy, int direction) {
        int tx = 0;
        int ty = 0;
        switch (direction) {
            case 0:
                tx = x - ox + dx + 10;
                ty = y - oy + dy;
                break;
            case 1:
                tx = x - ox + dx;
                ty = y - oy + dy - 10;
                break;
            case 2:
                tx = x - ox + dx;
                ty = y - oy + dy + 10;
                break;
            case 3:
                tx = x - ox + dx - 10;
                ty = y - oy + dy;
                break;
            default:
                break;
        }
        return view.mapData[tx / 22 + ty / 22 * view.mapWidth];
    }

    /**
     * Casilla del mapa delante de un enemigo.
     */
    private int enemyTileAhead(int x, int y, int dx, int dy, int direction) {
        int tx = 0;
        int ty = 0;
        switch (direction) {
            case 0:
                tx = x + dx + 10;
                ty = y + dy;
                break;
            case 1:
                tx = x + dx;
                ty = y + dy - 10;
                break;
            case 2:
                tx = x + dx;
                ty = y + dy + 10;
                break;
            case 3:
                tx = x + dx - 10;
                ty = y + dy;
                break;
            default:
                break;
        }
        return view.mapData[tx / 22 + ty / 22 * view.mapWidth];
    }

    /**
     * Recoge lo que haya en la casilla del jugador: bonificaciones, el balón
     * para chutar o los balones numerados.
     */
    private void collectTile() {
        int tx = 0;
        int ty = 0;
        switch (shotDirection) {
            case 0:
            case 1:
            case 2:
            case 3:
                tx = playerX - offsetX;
                ty = playerY - offsetY;
                break;
            default:
                break;
        }
        int index = tx / 22 + ty / 22 * view.mapWidth;
        byte tile = view.mapData[index];
        if (tile == 13 || tile == 21 || tile == 9) {
            collectBonus(tile, index);
        }
        if (tile == 22) {
            view.mapData[index] = 11;
            hasBall = true;
        }
        if (tile == 10) {
            switch (soundOn) {
                case 1:
                    if (!sounds.isPlaying(goalHandle)) {
                        sounds.play(goalHandle);
                    }
                    break;
                default:
                    break;
            }
            view.mapData[index] = 12;
            score += 500;
            goalCount++;
            if (index == orderedBalls[orderPos]) {
                orderPos++;
            } else {
                inOrder = false;
            }
            if (goalCount >= orderLength) {
                System.out.println("Fin de nivel");
                if (inOrder) {
                    System.out.print("Hay orden!!!!!!!!!");
                    score += 1000;
                } else {
                    System.out.println("No hay orden");
                }
                pauseUntil = now + 5000L;
                state = 3;
                switch (soundOn) {
                    case 1:
                        if (!sounds.isPlaying(transitionHandle)) {
                            sounds.play(transitionHandle);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Suma los puntos de un balón de bonificación y muestra el valor.
     */
    private void collectBonus(int tile, int index) {
        bonusBallsTaken++;
        switch (tile) {
            case 9:
                view.mapData[index] = 11;
                score += 300;
                bonusPoints = 300;
                break;
            case 21:
                view.mapData[index] = 11;
                score += 200;
                bonusPoints = 200;
                break;
            case 13:
            default:
                view.mapData[index] = 11;
                score += 100;
                bonusPoints = 100;
                break;
        }
        pointsLimit = playerY - offsetY - 40;
        pointsY = playerY - offsetY;
        pointsX = playerX - offsetX;
        view.showBonusPoints = true;
    }

    /**
     * Mueve al jugador o, cerca del centro de la pantalla, desplaza el mapa.
     */
    private void movePlayer(boolean usePending) {
        int dx;
        int dy;
        int direction;
        if (usePending) {
            dx = pendingX;
            dy = pendingY;
            direction = pendingDirection;
            queuedX = pendingX;
            queuedY = pendingY;
            shotDirection = pendingDirection;
        } else {
            dx = queuedX;
            dy = queuedY;
            direction = shotDirection;
        }
        blockedX = false;
        blockedY = false;
        switch (direction) {
            case 0:
                if (playerX < 66 && !blockedX) {
                    playerX += dx;
                    return;
                }
                blockedX = true;
                blockedY = false;
                scrollRight(dx);
                return;
            case 1:
                if (playerY > 88 && !blockedY) {
                    playerY += dy;
                    return;
                }
                blockedY = true;
                blockedX = false;
                scrollUp(dy);
                return;
            case 2:
                if (playerY < 88 && !blockedY) {
                    playerY += dy;
                    return;
                }
                blockedY = true;
                blockedX = false;
                scrollDown(dy);
                return;
            case 3:
                if (playerX > 66 && !blockedX) {
                    playerX += dx;
                    return;
                }
                blockedX = true;
                blockedY = false;
                scrollLeft(dx);
                break;
            default:
                break;
        }
    }

    /**
     * Anima y mueve al jugador, probando primero el movimiento pendiente.
     */
    private void updateMovement() {
        frameCounter++;
        if (frameCounter == 2) {
            animFrame = (animFrame + 1) % 4;
            frameCounter = 0;
        }
        movedX = false;
        movedY = false;
        if (state != 7 && state != 13 && state != 3) {
            state = returnState;
            if (hasPendingMove) {
                if (canMove(offsetX, offsetY, pendingX, pendingY, pendingDirection)) {
                    collectTile();
                    movePlayer(true);
                    hasPendingMove = false;
                    pendingX = 0;
                    pendingY = 0;
                    pendingDirection = 0;
                    return;
                }
                if (canMove(offsetX, offsetY, queuedX, queuedY, shotDirection)) {
                    collectTile();
                    movePlayer(false);
                    return;
                }
                state = 11;
                blockedX = false;
                blockedY = false;
                return;
            }
            if (canMove(offsetX, offsetY, queuedX, queuedY, shotDirection)) {
                collectTile();
                movePlayer(false);
                return;
            }
            blockedX = false;
            blockedY = false;
            state = 11;
        }
    }

    private static void stepEnemy(Point enemy) {
        enemy.x += enemy.dx;
        enemy.y += enemy.dy;
    }

    /**
     * Actualiza un enemigo según su estado: 1 persigue, 2 deambula, 3 deambula
     * con la velocidad alternativa, 5 acaba de ser alcanzado.
     */
    private void updateEnemy(Point enemy) {
        switch (enemy.state) {
            case 1:
                enemy.speed = enemyStep;
                if (!isNear(enemy.x + offsetX, enemy.y + offsetY, playerX, playerY, 15)) {
                    enemy.state = 2;
                }
                if (state != 3 && isNear(enemy.x + offsetX, enemy.y + offsetY, playerX, playerY, 0)) {
                    catchStart = now;
                    catchUntil = now + 3300L;
                    state = 10;
                    vibrate();
                    return;
                }
                checkShotHit(enemy);
                chasePlayer(enemy);
                return;
            case 2:
                enemy.speed = enemyStep;
                if (isNear(enemy.x + offsetX, enemy.y + offsetY, playerX, playerY, 15)) {
                    enemy.state = 1;
                    return;
                }
                if (isNear(enemy.x + offsetX, enemy.y + offsetY, playerX, playerY, 0)) {
                    catchStart = now;
                    catchUntil = now + 3300L;
                    vibrate();
                    state = 10;
                    return;
                }
                checkShotHit(enemy);
                wanderEnemy(enemy);
                return;
            case 3:
                enemy.speed = fastEnemyStep;
                if (now >= enemy.modeUntil) {
                    enemy.state = 2;
                    return;
                }
                checkShotHit(enemy);
                moveEnemyRandomFast(enemy);
                return;
            case 5:
                if (now >= enemy.hitUntil) {
                    enemy.respawnTime = now + enemyPause;
                    enemy.state = 4;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Comprueba si el balón chutado alcanzó al enemigo.
     */
    private void checkShotHit(Point enemy) {
        if (state == 13 && isNear(enemy.x + offsetX, enemy.y + offsetY, ballX, ballY, shotStep)) {
            enemy.state = 5;
            enemy.hitUntil = now + 300L;
            score += 100;
            bonusValue = 100;
            bonusLimitY = enemy.y - 40;
            bonusY = enemy.y;
            bonusX = enemy.x;
            view.showHitPoints = true;
            enemiesHit++;
            state = 1;
        }
    }

    private void moveEnemyRandomFast(Point enemy) {
        int direction = chooseRandomDirection(enemy);
        enemy.snappedX = false;
        enemy.snappedY = false;
        setEnemyDirection(enemy, direction);
        if (canEnemyMove(offsetX, offsetY, enemy, direction)) {
            enemy.lastDirection = direction;
        } else {
            enemy.snappedX = false;
            enemy.snappedY = false;
        }
        stepEnemy(enemy);
    }

    private void chasePlayer(Point enemy) {
        int direction = chooseChaseDirection(enemy, playerX, playerY);
        setEnemyDirection(enemy, direction);
        if (canEnemyMove(offsetX, offsetY, enemy, direction)) {
            stepEnemy(enemy);
        }
    }

    private void wanderEnemy(Point enemy) {
        int direction = chooseRandomDirection(enemy);
        enemy.snappedX = false;
        enemy.snappedY = false;
        if (canEnemyMove(offsetX, offsetY, enemy, direction)) {
            enemy.lastDirection = direction;
        } else {
            enemy.snappedX = false;
            enemy.snappedY = false;
        }
        stepEnemy(enemy);
    }

    /**
     * Elige la dirección que acerca al enemigo al punto dado, empezando por el
     * eje de mayor distancia.
     */
    private int chooseChaseDirection(Point enemy, int targetX, int targetY) {
        int distX = enemy.x - targetX + offsetX;
        int distY = enemy.y - targetY + offsetY;
        if (Math.abs(distX) >= Math.abs(distY)) {
            if (distX > 0) {
                if (canEnemyMove(offsetX, offsetY, enemy, 3)) {
                    return 3;
                }
                if (distY > 0) {
                    if (canEnemyMove(offsetX, offsetY, enemy, 1)) {
                        return 1;
                    }
                    if (canEnemyMove(offsetX, offsetY, enemy, 2)) {
                        return 2;
                    }
                    return 0;
                }
                if (canEnemyMove(offsetX, offsetY, enemy, 2)) {
                    return 2;
                }
                if (canEnemyMove(offsetX, offsetY, enemy, 1)) {
                    return 1;
                }
                return 0;
            }
            if (canEnemyMove(offsetX, offsetY, enemy, 0)) {
                return 0;
            }
            if (distY > 0) {
                if (canEnemyMove(offsetX, offsetY, enemy, 1)) {
                    return 1;
                }
                if (canEnemyMove(offsetX, offsetY, enemy, 2)) {
                    return 2;
                }
                return 3;
            }
            if (canEnemyMove(offsetX, offsetY, enemy, 2)) {
                return 2;
            }
            if (canEnemyMove(offsetX, offsetY, enemy, 1)) {
                return 1;
            }
            return 3;
        }
        if (distY > 0) {
            if (canEnemyMove(offsetX, offsetY, enemy, 1)) {
                return 1;
            }
            if (distX > 0) {
                if (canEnemyMove(offsetX, offsetY, enemy, 3)) {
                    return 3;
                }
                if (canEnemyMove(offsetX, offsetY, enemy, 0)) {
                    return 0;
                }
                return 2;
            }
            if (canEnemyMove(offsetX, offsetY, enemy, 0)) {
                return 0;
            }
            if (canEnemyMove(offsetX, offsetY, enemy, 3)) {
                return 3;
            }
            return 2;
        }
        if (canEnemyMove(offsetX, offsetY, enemy, 2)) {
            return 2;
        }
        if (distX > 0) {
            if (canEnemyMove(offsetX, offsetY, enemy, 3)) {
                return 3;
            }
            if (canEnemyMove(offsetX, offsetY, enemy, 0)) {
                return 0;
            }
            return 1;
        }
        if (canEnemyMove(offsetX, offsetY, enemy, 0)) {
            return 0;
        }
        if (canEnemyMove(offsetX, offsetY, enemy, 3)) {
            return 3;
        }
        return 1;
    }

    /**
     * Elige al azar una dirección posible que no sea volver atrás; si no hay
     * ninguna, vuelve atrás.
     */
    private int chooseRandomDirection(Point enemy) {
        int[] options = new int[4];
        int count = 0;
        int reverse;
        switch (enemy.lastDirection) {
            case 0:
                reverse = 3;
                break;
            case 1:
                reverse = 2;
                break;
            case 2:
                reverse = 1;
                break;
            case 3:
                reverse = 0;
                break;
            default:
                reverse = -1;
                break;
        }
        for (int direction = 0; direction < 4; direction++) {
            setEnemyDirection(enemy, direction);
            if (canEnemyMove(offsetX, offsetY, enemy, direction) && direction != reverse) {
                options[count] = direction;
                count++;
            }
        }
        int direction = count == 0 ? reverse : options[Math.abs(enemyRandom.nextInt() % count)];
        enemy.direction = direction;
        setEnemyDirection(enemy, direction);
        return direction;
    }

    private static void setEnemyDirection(Point enemy, int direction) {
        switch (direction) {
            case 0:
                enemy.dx = enemy.speed;
                enemy.dy = 0;
                enemy.direction = 0;
                break;
            case 1:
                enemy.dx = 0;
                enemy.dy = -enemy.speed;
                enemy.direction = 1;
                break;
            case 2:
                enemy.dx = 0;
                enemy.dy = enemy.speed;
                enemy.direction = 2;
                break;
            case 3:
                enemy.dx = -enemy.speed;
                enemy.dy = 0;
                enemy.direction = 3;
                break;
            default:
                return;
        }
    }

    /**
     * Indica si dos puntos están cerca (distancia Manhattan).
     */
    private boolean isNear(int x1, int y1, int x2, int y2, int margin) {
        if (Math.abs(x1 - x2) + Math.abs(y1 - y2) < 23 + margin) {
            return true;
        }
        return false;
    }

    private void scrollDown(int dy) {
        if (offsetY < 176 - 22 * view.mapHeight) {
            blockedY = false;
            playerY += dy;
            return;
        }
        offsetY -= moveStep;
    }

    private void scrollUp(int dy) {
        if (offsetY == 0) {
            blockedY = false;
            playerY += dy;
            return;
        }
        offsetY += moveStep;
    }

    private void scrollRight(int dx) {
        if (offsetX < 132 - 22 * view.mapWidth) {
            blockedX = false;
            playerX += dx;
            return;
        }
        offsetX -= moveStep;
    }

    private void scrollLeft(int dx) {
        if (offsetX == 0) {
            blockedX = false;
            playerX += dx;
            return;
        }
        offsetX += moveStep;
    }

    private void paintEnemies(Graphics g) {
        for (int i = 0; i < activeEnemies; i++) {
            view.drawEnemy(g, now, enemies[i].direction, enemies[i].x + offsetX, enemies[i].y + offsetY,
                    enemies[i].state);
        }
    }

    /**
     * Dibuja en el panel del mapa al jugador y a los enemigos activos.
     */
    private void paintMapMarkers(Graphics g, Point[] list, int ox, int oy, int px, int py) {
        view.drawMapPlayer(g, px, py, ox, oy);
        for (int i = 0; i < activeEnemies; i++) {
            if (list[i].state != 4) {
                view.drawMapEnemy(g, list[i]);
            }
        }
    }

    /**
     * Devuelve al jugador y a los enemigos a sus posiciones iniciales.
     */
    private void resetLevelState() {
        playerX = homeX;
        playerY = homeY;
        ballX = shotStartX;
        ballY = shotStartY;
        offsetX = 0;
        offsetY = 0;
        for (int i = 0; i < activeEnemies; i++) {
            enemies[i].x = enemyHomeX;
            enemies[i].y = enemyHomeY;
            enemies[i].state = 2;
        }
        bonusBallsTaken = 0;
        hasBall = false;
    }

    /**
     * Lee el idioma guardado.
     */
    private void loadLanguage() {
        try {
            DataInputStream p = new DataInputStream(Storage.open("Idioma"));
            String s = p.readUTF();
            textParseIndex = 0;
            languageIndex = Integer.parseInt(readToken(s));
        } catch (IOException error) {
            // se mantiene el idioma actual
        }
    }

    /**
     * Lee el siguiente valor terminado en '#' desde textParseIndex.
     */
    private String readToken(String s) {
        if (s == null) {
            return "0";
        }
        if (s.compareTo("fin") == 0) {
            return "0";
        }
        String token = "";
        while (s.charAt(textParseIndex) != '#') {
            token = token + s.charAt(textParseIndex);
            textParseIndex++;
        }
        textParseIndex++;
        return token;
    }

    /**
     * Guarda la partida en curso.
     */
    private void saveGame() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream p = new DataOutputStream(stream);
            StringBuffer b = new StringBuffer("");
            b.append(levelNumber);
            b.append("#");
            b.append(lives);
            b.append("#");
            b.append(difficulty);
            b.append("#");
            b.append(activeEnemies);
            b.append("#");
            b.append(playerStep);
            b.append("#");
            b.append(enemyStep);
            b.append("#");
            b.append(fastEnemyStep);
            b.append("#");
            b.append(moveStep);
            b.append("#");
            b.append(enemyPause);
            b.append("#");
            b.append(playerX);
            b.append("#");
            b.append(playerY);
            b.append("#");
            b.append(score);
            b.append("#");
            b.append(offsetX);
            b.append("#");
            b.append(offsetY);
            b.append("#");
            b.append(view.mapWidth);
            b.append("#");
            b.append(view.mapHeight);
            b.append("#");
            for (int i = 0; i < view.mapData.length; i++) {
                b.append(view.mapData[i]);
                b.append("#");
            }
            if (hasBall) {
                b.append(1);
            } else {
                b.append(0);
            }
            b.append("#");
            for (int i = 0; i < activeEnemies; i++) {
                b.append(enemies[i].x);
                b.append("#");
                b.append(enemies[i].y);
                b.append("#");
                b.append(enemies[i].state);
                b.append("#");
            }
            b.append(orderLength);
            b.append("#");
            for (int i = 0; i < orderLength; i++) {
                b.append(orderedBalls[i]);
                b.append("#");
            }
            b.append(goalCount);
            b.append("#");
            b.append(orderPos);
            b.append("#");
            if (inOrder) {
                b.append(1);
            } else {
                b.append(0);
            }
            b.append("#");
            b.append(homeX);
            b.append("#");
            b.append(homeY);
            b.append("#");
            b.append(enemyHomeX);
            b.append("#");
            b.append(enemyHomeY);
            b.append("#");
            b.append(ballX);
            b.append("#");
            b.append(ballY);
            b.append("#");
            b.append(shotStartX);
            b.append("#");
            b.append(shotStartY);
            b.append("#");
            b.append(shotPhase);
            b.append("#");
            b.append(cameraMode);
            b.append("#");
            b.append(shotStep);
            b.append("#");
            b.append(shotRange);
            b.append("#");
            b.append(ballIndex);
            b.append("#");
            for (int i = 0; i < view.mapData.length; i++) {
                b.append(shuffledBalls[i]);
                b.append("#");
            }
            p.writeUTF(b.toString());
            Storage.write("Game", stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carga la partida guardada.
     */
    private void loadGame() {
        enemies = new Point[enemyCount];
        repaintNow();
        try {
            DataInputStream p = new DataInputStream(Storage.open("Game"));
            String s = p.readUTF();
            textParseIndex = 0;
            levelNumber = Integer.parseInt(readToken(s));
            lives = Integer.parseInt(readToken(s));
            difficulty = Integer.parseInt(readToken(s));
            activeEnemies = Integer.parseInt(readToken(s));
            playerStep = Integer.parseInt(readToken(s));
            enemyStep = Integer.parseInt(readToken(s));
            fastEnemyStep = Integer.parseInt(readToken(s));
            moveStep = Integer.parseInt(readToken(s));
            enemyPause = Integer.parseInt(readToken(s));
            playerX = Integer.parseInt(readToken(s));
            playerY = Integer.parseInt(readToken(s));
            score = Integer.parseInt(readToken(s));
            extraLifeGiven = score >= 4000;
            offsetX = Integer.parseInt(readToken(s));
            offsetY = Integer.parseInt(readToken(s));
            view.mapWidth = Integer.parseInt(readToken(s));
            view.mapHeight = Integer.parseInt(readToken(s));
            view.mapData = null;
            view.mapData = new byte[view.mapWidth * view.mapHeight];
            for (int i = 0; i < view.mapData.length; i++) {
                view.mapData[i] = (byte) Integer.parseInt(readToken(s));
            }
            hasBall = Integer.parseInt(readToken(s)) == 1;
            enemies = new Point[enemyCount];
            for (int i = 0; i < enemyCount; i++) {
                repaintNow();
                enemies[i] = new Point(2, enemyHomeX, enemyHomeY, enemyStep);
            }
            for (int i = 0; i < activeEnemies; i++) {
                int ex = Integer.parseInt(readToken(s));
                int ey = Integer.parseInt(readToken(s));
                int es = Integer.parseInt(readToken(s));
                enemies[i] = new Point(es, ex, ey, enemyStep);
            }
            orderLength = Integer.parseInt(readToken(s));
            orderedBalls = new short[orderLength];
            for (int i = 0; i < orderLength; i++) {
                orderedBalls[i] = (short) Integer.parseInt(readToken(s));
            }
            goalCount = Integer.parseInt(readToken(s));
            orderPos = Integer.parseInt(readToken(s));
            inOrder = Integer.parseInt(readToken(s)) == 1;
            homeX = Integer.parseInt(readToken(s));
            homeY = Integer.parseInt(readToken(s));
            enemyHomeX = Integer.parseInt(readToken(s));
            enemyHomeY = Integer.parseInt(readToken(s));
            ballX = Integer.parseInt(readToken(s));
            ballY = Integer.parseInt(readToken(s));
            shotStartX = Integer.parseInt(readToken(s));
            shotStartY = Integer.parseInt(readToken(s));
            shotPhase = Integer.parseInt(readToken(s));
            cameraMode = Integer.parseInt(readToken(s));
            shotStep = Integer.parseInt(readToken(s));
            shotRange = Integer.parseInt(readToken(s));
            ballIndex = Integer.parseInt(readToken(s));
            shuffledBalls = new short[view.mapData.length];
            for (int i = 0; i < view.mapData.length; i++) {
                shuffledBalls[i] = (short) Integer.parseInt(readToken(s));
            }
        } catch (IOException error) {
            error.printStackTrace();
            System.out.println("Error cargando partida");
        }
    }

    /**
     * Captura el nombre de tres letras para un nuevo récord.
     */
    private void handleNameEntry() {
        while (keys.available) {
            char k = keys.next();
            // Filter all but key press events.
            if (keys.kind != 0) {
                continue;
            }
            switch (k) {
                case '\0':
                case '\u0002':
                case '5':
                    // Record the new name for this highscore table entry.
                    recordName(nameChars, score, levelNumber);
                    saveScores();
                    state = 2;
                    returnState = 1;
                    menuState = 10;
                    break;
                case '\u0001':
                    state = 2;
                    menuState = 3;
                    break;
                case '\u0003':
                case '4':
                    if (nameCursor == 0) {
                        nameCursor = 2;
                    } else {
                        --nameCursor;
                    }
                    break;
                case '\u0004':
                case '6':
                    if (nameCursor == 2) {
                        nameCursor = 0;
                    } else {
                        ++nameCursor;
                    }
                    break;
                case '\u0005':
                case '2':
                    nameIndices[nameCursor] = //
                            (nameIndices[nameCursor] == 0 ? //
                                    LETTERS.length - 1 : nameIndices[nameCursor] - 1);
                    nameChars[nameCursor] = LETTERS[nameIndices[nameCursor]].charAt(0);
                    break;
                case '\u0006':
                case '8':
                    nameIndices[nameCursor] = //
                            (nameIndices[nameCursor] == LETTERS.length - 1 ? //
                                    0 : nameIndices[nameCursor] + 1);
                    nameChars[nameCursor] = LETTERS[nameIndices[nameCursor]].charAt(0);
                    break;
                default:
                    break; // switch key value
            } // switch (key value)
        } // while (key)
    } // end handleNameEntry()

    /**
     * save scores into the DataBase
     */
    private void saveScores() {
        System.out.println("\n Guardando PUNTUACION \n");
        try {
            // flujo de bytes que se guarda como una cadena UTF
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            DataOutputStream p = new DataOutputStream(stream);
            StringBuffer b = new StringBuffer("");
            for (int x = 0; x < 5; x++) {
                // nombre, puntaje y nivel separados por '#'
                b.append(scoreTable[x][0]).append("#");
                b.append(scoreTable[x][1]).append("#");
                b.append(scoreTable[x][2]).append("#");
            }
            p.writeUTF(b.toString());
            Storage.write("scores", stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // saveScores()

    /**
     * create an empty file for the highest scores
     */
    private static void createEmptyScores() {
        try {
            // flujo de bytes que se guarda como una cadena UTF
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream p = new DataOutputStream(stream);
            StringBuffer b = new StringBuffer("");
            for (int x = 0; x < 5; x++) {
                // nombre, puntaje y nivel separados por '#'
                b.append("---").append("#");
                b.append("0").append("#");
                b.append("0").append("#");
            }
            p.writeUTF(b.toString());
            Storage.write("scores", stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Ordena la tabla de mejores puntajes de mayor a menor.
    private void sortScores() {
        int iScore;
        int iHighestIndex;
        String bestName = "";
        String bestLevel = "";
        for (int iRow = 0; iRow < 4; ++iRow) {
            iHighestIndex = iRow;
            iScore = Integer.parseInt(this.scoreTable[iRow][1]);
            for (int iRepeat = iRow; iRepeat < 5; ++iRepeat) {
                if (Integer.parseInt(this.scoreTable[iRepeat][1]) >= iScore) {
                    iHighestIndex = iRepeat;
                    iScore = Integer.parseInt(this.scoreTable[iRepeat][1]);
                    bestName = this.scoreTable[iRepeat][0];
                    bestLevel = this.scoreTable[iRepeat][2];
                } // search
            }
            // intercambia la fila actual con la de mayor puntaje
            this.scoreTable[iHighestIndex][0] = this.scoreTable[iRow][0];
            this.scoreTable[iHighestIndex][1] = this.scoreTable[iRow][1];
            this.scoreTable[iHighestIndex][2] = this.scoreTable[iRow][2];
            this.scoreTable[iRow][0] = bestName;
            this.scoreTable[iRow][1] = Integer.toString(iScore);
            this.scoreTable[iRow][2] = bestLevel;
        } // end for (sort)
    } // end sortScores()

    /**
     * Carga de las puntuaciones guardadas
     */
    private String[][] loadScores() {
        String table[][] = new String[5][4];
        try {
            DataInputStream p = new DataInputStream(Storage.open("scores"));
            String s = p.readUTF();
            textParseIndex = 0;
            for (int x = 0; x < 5; x++) {
                table[x][0] = readToken(s);
                table[x][1] = readToken(s);
                table[x][2] = readToken(s);
            }
        } catch (IOException error) {
            error.printStackTrace();
            System.out.println("Error cargando partida");
        }
        return table;
    } // loadScores()

    /**
     * recordName(): Inserta el nuevo puntaje en la última fila y ordena la tabla
     */
    private void recordName(char[] letters, int iScore, int level) {
        this.scoreTable[4][0] = "" + letters[0] + letters[1] + letters[2];
        this.scoreTable[4][1] = Integer.toString(iScore);
        this.scoreTable[4][2] = Integer.toString(level);
        // Sort the high score array.
        sortScores();
    } // end recordName()

    private void repaintNow() {
        repaint();
        serviceRepaints();
    }

}
