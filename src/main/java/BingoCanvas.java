import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main user interface screen.
 * 
 * It supports automatic mode, where the algorithm selects the numbers, and 
 * multiplayer mode where the server selects the numbers for everybody. 
 * In multiplayer mode, the app polls the server every pollInterval to see 
 * if anybody has won. If the server names the player as the winner, it
 * shows the win image. Otherwise, it updates on the screen who the winner was.
 */
public final class BingoCanvas extends Canvas implements Runnable {
	/**
	 * Indexed by (number - 1) / 15, so 47 gives 46 / 15 = 3, which is 'G'.
	 */
	private static final char[] bingoLetters =
		new char[] { 'B', 'I', 'N', 'G', 'O' };

	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
		Font.SIZE_SMALL);
	/**
	 * The width of 'M' is the width unit for the recent-numbers strip left of the grid.
	 */
	private static final int markWidth = font.charWidth('M');
	/**
	 * The gap in pixels between the cells of the grid.
	 */
	private static final int spacing = 0;

	private int cellWidth;
	private int cellHeight;
	private int gridX;
	private int gridY;

    private BingoCell[][] cells = new BingoCell[5][5];
    private BingoCell selected;

    private Display display;

    private boolean locked;
    private boolean hidden = false;
    private boolean stopped;
    private boolean multiplayer;

    private boolean colorScreen;
    private boolean soundOn = true;
    
    // img stuff
    private Image buffer;
    private Image background;

    // num vectors
    private Random random = new Random();
    private Vector drawnNumbers = new Vector(75);
    private Vector recentNumbers = new Vector(3);
    private int drawnCount;

    private Bingo midlet;
    private int pollInterval = 5000;
    private String message;
    private Image resultImage;
    private LineBreaker wrapper = new LineBreaker();

    private boolean autoCheck = true;

    private Thread drawThread;
    private Thread pollThread;

	private boolean showHeader = true;

    /**
     * A new board.
     */
    public BingoCanvas(Display d, Bingo midlet) {    	
		display = d;
		this.midlet = midlet;
		
		colorScreen = d.isColor();
		
		buffer = Image.createImage(getWidth(), getHeight());		
		try {
			background = Image.createImage("/bg.png");
		} catch (Exception e) {
			// do nothing if there is no background image
		}

		
		// One pixel is always kept free at the bottom. When HttpUtils.isPttKey reports true, 11
		// pixels are kept instead.
		int reservedHeight = 1;
		if (HttpUtils.isPttKey(this)) {
			reservedHeight = 11;
		}
		
		// The header row is drawn only if six rows of text (five grid rows plus the header) fit in
		// the usable height.
		if (font.getHeight() * 6 > getHeight() - reservedHeight) {
			showHeader = false;
		} 
		
		// Five equal columns share the width left after the strip. For example, a 128 px screen
		// with markWidth 8 leaves 128 - 28 = 100, so each cell is 20 px wide.
		cellWidth = (getWidth() - 
				(3 * markWidth + 4) - 
				((5 - 1) * spacing)) / 5;

		// The usable height is split into 5 rows, or 6 when the header is shown. Integer division
		// can leave a few pixels unused.
		cellHeight = (getHeight() - reservedHeight - 
				((5 + (showHeader ? 1 : 0) - 1) * spacing)) / 
				(5 + (showHeader ? 1 : 0));

		gridX = 3 * markWidth + 4;
		
		int gridHeight = 5 * cellHeight + (showHeader ? 1 : 0) * cellHeight +
			spacing * ((5 + (showHeader ? 1 : 0)) - 1);  
		
		// Centres the grid vertically in the usable height. With spacing 0 the spacing terms add
		// nothing.
		gridY = (getHeight() - reservedHeight) / 2 - 
			(gridHeight + spacing * (5 + (showHeader ? 1 : 0) - 1)) / 2 + 1;
    }
    
    public boolean getSoundOn() {
    	return soundOn;
    }
    
    public void setSoundOn(boolean soundOn) {
    	this.soundOn = soundOn;
    }
    
    public void setHidden(boolean hidden) {
    	this.hidden = hidden;
    }

    protected void hideNotify() {
    	// The host also calls this after setCurrent(this) on the shown canvas, which stays shown.
    	setHidden(!isShown());
    }

    protected void showNotify() {
		setHidden(false);
    }
	
    public boolean getMultiplayer() {
    	return multiplayer;
    }
	
	/**
	 * Sets whether to automatically check for bingos after marking a cell.
	 */
	public void setAutoCheck(boolean autoCheck) {
		this.autoCheck = autoCheck;
	}

    //
    // game flow
    //

    /**
     * Starts a new game against the computer.
     */
    protected void startGame() {
		reset();
		stopped = false;
		hidden = false;
		locked = false;
		multiplayer = false;
		
		// The list 1..75 is built only while drawnNumbers is empty. Otherwise the current contents
		// are reshuffled.
		if (drawnNumbers.isEmpty()) {
		    for (int i = 1; i < 76; i++) {
		    	drawnNumbers.addElement(new Integer(i));
		    }
		}
		
		shuffle(drawnNumbers);
		
		// A new draw thread is started only if none is running. A running thread keeps its own
		// size bound and index.
		if (drawThread == null || !drawThread.isAlive()) {
		    drawThread = new Thread() {
				public void run() {
				    // The size is read once, so replacing the list's contents while drawing does
				    // not change how many numbers this thread calls.
				    int size = drawnNumbers.size();
				    for (int i = 0; i < size; i++) {
						// A win or stop() sets these flags and ends the loop. The end-of-list
						// handling below then does not run.
						if (locked || stopped) {
						    return;
						} else if (hidden) {
						    // While the canvas is hidden, i-- keeps the same number pending. The
						    // thread spins with yield until the canvas is shown again.
						    Thread.yield();
						    i--;
						} else {
						    Integer nextNum = (Integer)
								drawnNumbers.elementAt(i);
						    // Only the last three calls are kept, and a cell can be marked only
						    // while its number is among them.
						    if (recentNumbers.size() == 3) {
								recentNumbers.removeElementAt(0);
						    }
					
						    recentNumbers.addElement(nextNum);
						    drawnCount++;
					
						    repaint();
					
						    try {
								Thread.sleep(Bingo.sequenceInterval);
						    } catch (Exception e) {
								// do nothing
						    }
						}
				    }
				    
				    // Reached only after every number was drawn with no win. Multiplayer reports
				    // "Nobody" to the server; single play shows the loss message and restarts
				    // after 3 s.
				    if (multiplayer) {
						try {
						    HttpUtils.postForm(Bingo.serverUrl, "c=b",
							    new String[] {Bingo.appVersion, "Nobody", midlet.getRoomName()});						
						} catch (Exception e) {
						    e.printStackTrace();
						}
				    } else {
						if (!locked) {
						    locked = true;
						    message = Bingo.strings.getString("gameover.textSingleLose");
						    repaint();
						    scheduleRestart(3000);
						}
				    }
				}
		    };
		    drawThread.start();
		}
    }

    /**
     * Starts a multiplayer game whose numbers and results come from the server.
     */
    protected void startMultiplayer() {
		stopped = false;
		hidden = false;
		// Multiplayer starts locked, so run() fetches the numbers first and input is ignored until
		// they arrive.
		locked = true;
		multiplayer = true;
		
		// ask for information the first loop
		if (pollThread == null || !pollThread.isAlive()) {
		    pollThread = new Thread(this);
		    pollThread.start();
		}
    }
    
    private void reset() {
		stopped = false;
		hidden = false;
		message = null;
		resultImage = null;
		buildCells();
		recentNumbers.removeAllElements();
		drawnCount = 0;
    }
	
	/**
	 * Fills up the cells with unique numbers in ranges that do 
	 * not overlap.
	 */
    protected void buildCells() {
		// Holds every number placed so far, so no value repeats on the card.
		Vector placed = new Vector(75);
		Integer next;
		for (int i = 0; i < 5; i++) {
		    for (int j = 0; j < 5; j++) {
				do {
				    // The first index i picks the number range: i * 15 + 1 to i * 15 + 15. For
				    // example, i = 2 gives 31..45. The loop retries until it finds an unused
				    // value.
				    next = new Integer(i * 15 + 1 + 
					(Math.abs(random.nextInt()) % 15));
				} while (placed.contains(next));
				
				placed.addElement(next);				
				// Stored as cells[j][i], so j, the first array index, is the row drawBoard paints
				// at vertical position j.
				cells[j][i] = new BingoCell(next, j, i, colorScreen,
					hasPointerEvents());
		    }
		}
		
		// zero is the free cell
		cells[2][2] = new BingoCell(new Integer(0), 2, 2, colorScreen,
			hasPointerEvents());
		selected = cells[2][2];
		selected.highlighted = true;
    }
    
    //
    // drawing
    //

	/**
	 * Repaints our offscreen buffer and paints it to the screen.
	 */
    public void paint(Graphics g) {
		// Get a graphics context to repaint our buffer.
		Graphics screenGc = g;
		// Drawing goes to the off-screen buffer and is copied to the screen in one call. If no
		// buffer exists, it draws straight to the screen.
		if (buffer != null) {
		    g = buffer.getGraphics();
		}
		
		g.setFont(font);
	
		// Draw everything onto our buffer graphics.
		drawBackground(g);
		drawBoard(g);
		
		// Paint our buffered graphics onto the screen.
		if (buffer != null) {
		    screenGc.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
    }
    
    /**
     * Fills the buffer with a background image.
     */
    private void drawBackground(Graphics g) {
		if (colorScreen) {
		    g.setColor(0xFEF2AF);
		} else {
		    g.setColor(0xFFFFFF);
		}
		
		g.fillRect(0, 0, getWidth(), getHeight());
		
		if (colorScreen) {
		    if (background != null) {
				for (int i = 0; i < getWidth();
					i += background.getWidth()) {
				    for (int j = 0; j < getHeight();
					    j += background.getHeight()) {
						g.drawImage(background, i, j, 
						    Graphics.TOP | Graphics.LEFT);
				    }
				}
		    }
	    
		    g.setColor(0x000000);
		    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
    }
	
	/**
	 * Draws the grid onto the screen.
	 */
    private void drawBoard(Graphics g) {
		g.setColor(0x000000);
		if (resultImage != null) {
		    // draw results as an image in the center
		    g.drawImage(resultImage, getWidth() / 2, getHeight() / 2,
				Graphics.VCENTER | Graphics.HCENTER);
		} else if (message != null) {
		    // display the end game message in gameboard
		    wrapper.start(g.getFont(), message, getWidth() - 5);
		    int startIdx = 0;
		    int lineIdx = 0;
		    int endIdx = wrapper.nextLine();
		    while (endIdx > -1) {
				g.drawString(message.substring(startIdx, endIdx),
					getWidth() / 2, lineIdx * g.getFont().getHeight() + 2,
					Graphics.TOP | Graphics.HCENTER);
				
				startIdx = endIdx;
				endIdx = wrapper.nextLine();
				lineIdx++;
		    }
		} else {
			// Nothing is drawn until buildCells has filled the grid.
			if (cells[0][0] == null) {
				return;
			}
	    	
			// draw recent numbers left of the grid in a 3 row stack
			g.setColor(64, 64, 64);
			g.fillRoundRect(2, 2, markWidth * 3 - 1, 
				3 * (font.getHeight() + 1), 5, 5);
		    g.setColor(245, 245, 32);
	
		    // The list is held while it is read, so a draw thread cannot shrink it in between.
		    synchronized (recentNumbers) {
			    int size = recentNumbers.size();
			    // Newest call is drawn on top: i runs from the last element down, for at most three
			    // rows.
			    for (int i = size; i > 0 && (size - i) < 3; i--) {
					Integer n = (Integer) recentNumbers.elementAt(i - 1);
					g.drawString(
						bingoLetters[(n.intValue() - 1) / 15] + 
							n.toString(),
						3 * markWidth / 2 + 2, 
						(size - i) * (font.getHeight() + 1) + 3,
						Graphics.TOP | Graphics.HCENTER);
			    }
		    }
	    
		    // draw total calls
		    g.setColor(64, 64, 64);
		    g.fillRoundRect(2, 3 * (font.getHeight() + 1) + 4,
				3 * markWidth - 1, font.getBaselinePosition() + 2, 5, 5);    
		    g.setColor(245, 245, 32);
		    g.drawString(Integer.toString(drawnCount),
				3 * markWidth / 2 + 2, 3 * (font.getHeight() + 1) + 4,
				Graphics.TOP | Graphics.HCENTER);
		    
		    if (showHeader) {
				g.setColor(64, 64, 64);
				g.fillRect(gridX, gridY, 
					5 * cellWidth + spacing * 5,
					cellHeight);
		
				// draw B-I-N-G-O header
				g.setColor(0xFFFFFE);
				for (int i = 0; i < bingoLetters.length; i++) {
				    g.drawChar(bingoLetters[i],
						gridX + cellWidth * i + spacing * i +
						    cellWidth / 2,
					    gridY + cellHeight / 2 - g.getFont().
						    getBaselinePosition() / 2, 
						Graphics.TOP | Graphics.HCENTER);
				}
		    }
		    
		    // draw cells
		    g.setColor(0x000000);
		    int cx, cy;
		    for (int i = 0; i < 5; i++) { // rows
				for (int j = 0; j < 5; j++) { // cols
					// The second index j sets the x offset, and the first index i sets the y
					// offset.
					cx = gridX + j * cellWidth + spacing * j;
					cy = gridY + i * cellHeight + spacing * i;
					if (showHeader) {
						cy += cellHeight + spacing;
					}
					cells[i][j].paint(g, cx, cy, cellWidth, cellHeight);	
				}
		    }
		}	
    }
    
    //
    // events
    //

    protected void pointerPressed(int x, int y) {
    	if (locked) {
    		return;
    	}
    		
		// The break leaves only the inner loop. The outer loop still checks the remaining rows.
		for (int i = 0; i < 5; i++) { // rows
		    for (int j = 0; j < 5; j++) { // cols
				if (cells[i][j].contains(x, y)) {
				    selected.highlighted = false;
				    selected = cells[i][j];
				    selected.highlighted = true;
				    markSelected();
				    break;
				}
		    }
		}
			
		repaint();
    }

    protected void keyPressed(int keyCode) {
    	if (locked) {
    		return;
    	}
    	
		switch (getGameAction(keyCode)) {
		  case Canvas.LEFT : 
			moveLeft();
			break;
		  case Canvas.RIGHT : 
			moveRight();
			break;
		  case Canvas.UP : 
			moveUp();
			break;
		  case Canvas.DOWN : 
			moveDown();
			break;
		  case Canvas.FIRE : 
			markSelected();
			break;
		  default : 
		}  // switch
	
		repaint();
    }

    /**
     * Left and right change the second array index, which drawBoard maps to the horizontal
     * position. Up and down change the first index.
     */
    private void moveLeft() {
        if (selected.column > 0) {
            selected.highlighted = false;
            selected = cells[selected.row][selected.column - 1];
            selected.highlighted = true;
        } else {
			playWarning();
        }
    }

    private void moveRight() {
        if (selected.column < 4) {
            selected.highlighted = false;
            selected = cells[selected.row][selected.column + 1];
            selected.highlighted = true;
        } else {
            playWarning();
        }
    }

    private void moveUp() {
        if (selected.row > 0) {
            selected.highlighted = false;
            selected = cells[selected.row - 1][selected.column];
            selected.highlighted = true;
        } else {
            playWarning();
        }
    }

    private void moveDown() {
        if (selected.row < 4) {
            selected.highlighted = false;
            selected = cells[selected.row + 1][selected.column];
            selected.highlighted = true;
        } else {
            playWarning();
        }
    }
	
	/**
	 * Marks the currently highlighted cell if its number is among the
	 * recently called numbers. It also performs an auto-check for Bingo.
	 */
    private void markSelected() {
		// A cell is marked only if its number is one of the last three calls. Otherwise a warning
		// sounds.
		if (recentNumbers.contains(selected.number)) {
	    		selected.marked = true;
			    repaint(); 
		    
		    if (autoCheck) {
		        checkBingo();
		    }
		} else {
		    playWarning();
		}
	}
	
	/**
	 * Looks for sets of 5 in any rows, columns or diagonals and declares
	 * a winner.
	 */
    public void checkBingo() {
		if (hasBingo()) {
		    declareWin();
		}
    }
    
    /**
     * One loop counts row i (marks) and column i (marks2) together. Five hits in either one stops
     * the search.
     */
    private boolean hasBingo() {
		boolean hasBingo = false;
		int marks = 0;
		int marks2 = 0;
		
		// up/down, across
		for (int i = 0; i < 5; i++) {
		    marks = 0;
		    marks2 = 0;
		    for (int j = 0; j < 5; j++) {
			    if (cells[i][j].marked && ++marks == 5) {
					hasBingo = true;
					break;
			    }
			    if (cells[j][i].marked && ++marks2 == 5) {
					hasBingo = true;
					break;
			    }
		    }
		    if (hasBingo) {
		    	break;
		    }
		}
		
		if (!hasBingo) {
		    // diagonal
		    marks = 0;
		    marks2 = 0;
		    for (int i = 0; i < 5; i++) {
				if (cells[i][i].marked && ++marks == 5) {
				    hasBingo = true;
				    break;
				}
				// Anti-diagonal: row i pairs with column 4 - i.
				if (cells[i][5 - 1 - i].marked && ++marks2 == 5) {
				    hasBingo = true;
				    break;
				}
		    }
		}
	
		return hasBingo;
    }
    
	/**
	 * Declares a win. Looks at the field multiplayer whether to inform
	 * the server that you have bingo; otherwise the board is locked and
	 * a new game is scheduled.
     */
    private void declareWin() {
		// Multiplayer does not lock the board here. The winner comes back from the server through
		// the poll in run(), which locks the board and shows the result.
		if (multiplayer) {
			message = Bingo.strings.getString("gameover.checkingBingos");
			new Thread(new Runnable() {
			    public void run() {
					// Let the server know you are bingoing.
					try {
					    HttpUtils.postForm(Bingo.serverUrl, "c=b",
						    new String[] {Bingo.appVersion, midlet.getLoginName(),
						    	midlet.getRoomName()});
					} catch (Exception e) {
					    e.printStackTrace();
				        // A failed report stops both the poll loop and the draw thread before the
				        // error alert appears.
				        stop();
				        display.setCurrent(BingoCanvas.this);
				        HttpUtils.showAlert(Bingo.strings.getString("error.title"), 
				        		Bingo.strings.getString("error.unableToConnect") + " " +
				        		e.getMessage() + ". " +
				        		Bingo.strings.getString("error.tryAgain"), display);
					}
				}
			}).start();
		} else {
		    // Locking first ends the draw thread's loop on its next step.
		    locked = true;
		    message = Bingo.strings.getString("gameover.textSingleWin");
		    try {
			    resultImage = Image.createImage("/win.png");
		    } catch (Exception e) {
			    // do nothing
	    	}
		    repaint();
		    scheduleRestart(3000);
		}
    }
    
    private void scheduleRestart(long ms) {
		// Each restart uses a new Timer, cancelled by its one task so that its thread ends.
		// startGame then runs on that timer's thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
	    	public void run() {
	    	    timer.cancel();
	    	    startGame();
		    }
		}, ms);
    }
    
    /**
     * Shuffles the numbers called.
     */
    private void shuffle(Vector v) {
		int idx;
		Object temp;
		// Fisher-Yates: each pass swaps the last unshuffled slot with a random slot in 0..size-1.
		for (int size = v.size(); size > 1; size--) {
		    idx = Math.abs(random.nextInt()) % size;
		    temp = v.elementAt(size - 1);
		    v.setElementAt(v.elementAt(idx), size - 1);
		    v.setElementAt(temp, idx);
		}
    }
	
	private void playWarning() {
	    if (soundOn) {
			AlertType.WARNING.playSound(display);
	    }
	}
	
	public void stop() {
		stopped = true;
		locked = true;
	}
	
    /**
     * Runloop for multiplayer meta-play.
     */
	public void run() {
		// While locked, the loop fetches numbers for a new game. While unlocked, it polls for a
		// winner. It sleeps pollInterval milliseconds between rounds.
		while(!stopped) {
		    try {
			// multiplayer logic
			if (locked) {
			    // fetch numbers
			    Vector result = HttpUtils.postForm(Bingo.serverUrl, "c=j", 
				    new String[] {Bingo.appVersion, midlet.getLoginName(),
				    	midlet.getRoomName()});
	
			    // The server sets the poll period. The first element must parse as an integer, or
			    // the catch below stops the loop.
			    pollInterval = Integer.parseInt(result.elementAt(0).toString());
			    String value = result.elementAt(1).toString();

			    // A reply longer than 100 characters is taken as a comma-separated list of
			    // numbers. Anything shorter is taken as the previous winner's name and shown in
			    // the message.
			    if (value.length() > 100) { 
					// Numbers returned, start a new game.
					reset();
					// Unlocking here lets the new draw thread run and accepts input. It also
					// switches the next round of this loop to winner polling.
					locked = false;
					
					Tokenizer tokenizer;
					drawnNumbers.removeAllElements();
					tokenizer = new Tokenizer();
					tokenizer.init(value, ",");
					while (tokenizer.hasMoreTokens()) {
					    drawnNumbers.addElement(new
							Integer(Integer.parseInt(tokenizer.nextToken())));
					}
					
					// Brings the board to the front once a new game's numbers arrive.
					display.setCurrent(this);
			
					if (drawThread == null || !drawThread.isAlive()) {
					    drawThread = new Thread() {
							public void run() {
							    int size = drawnNumbers.size();
							    for (int i = 0; i < size; i++) {
									if (locked || stopped) {
									    return;
									} else if (hidden) {
									    Thread.yield();
									    i--;
									} else {
									    Integer nextNum = (Integer)
											drawnNumbers.elementAt(i);
									    if (recentNumbers.size() == 3) {
											recentNumbers.removeElementAt(0);
									    }
								
									    recentNumbers.addElement(nextNum);
									    drawnCount++;
								
									    repaint();
								
									    try {
											Thread.sleep(Bingo.sequenceInterval);
									    } catch (Exception e) {
											// do nothing
									    }
									}
							    }
							    
							    if (multiplayer) {
									// All numbers were drawn; report that
									// nobody has won.
									try {
									    HttpUtils.postForm(Bingo.serverUrl, "c=b",
										    new String[] {Bingo.appVersion, "Nobody",
										    	midlet.getRoomName()});						
									} catch (Exception e) {
									    e.printStackTrace();
									}
							    } else {
									if (!locked) {
									    locked = true;
									    message = Bingo.strings.getString("gameover.textSingleLose");
									    repaint();
									    scheduleRestart(3000);
									}
							    }
							}
					    };
					    drawThread.start();
					}
	
			    	result = null;
				    tokenizer = null;
			    } else {
					// not enough to be numbers
					resultImage = null;
					message = HttpUtils.replaceAll(
					    Bingo.strings.getString("gameover.textMulti"), 
						"{0}", value);
					repaint();
			    }
			} else {
			    // Poll for a winner.
			    Vector result = HttpUtils.postForm(Bingo.serverUrl, "c=s", 
				    new String[] {Bingo.appVersion, midlet.getLoginName(),
				    	midlet.getRoomName()});
				String value = result.elementAt(0).toString();
	
			    // We got a winner.   
			    if (!value.equals("ok")) {
					// Let's look if we're it.
					// Set winner on the screen.
					locked = true;
					message = HttpUtils.replaceAll(
					    Bingo.strings.getString("gameover.textMulti"), 
						"{0}", value);
					
					// The win image appears only when the server names this player. Otherwise only
					// the message with the winner's name is drawn.
					if (value.equals(midlet.getLoginName())) {
					    try {
							resultImage = Image.createImage("/win.png");
					    } catch (Exception e) {
							// do nothing
					    }
					}
					
					repaint();
			    }
			    
			    // Otherwise, we don't have to change the screen.
			    // No winner yet.
			}
			
			repaint();
		    } catch (Exception e) {
				e.printStackTrace();
				// Any failure stops the loop and shows the error. The loop still sleeps once
				// before the stopped flag ends it.
				stop();
				HttpUtils.showAlert(Bingo.strings.getString("error.title"), 
			        Bingo.strings.getString("error.unableToConnect") + " " +
			        e.getMessage() + ". " +
			        Bingo.strings.getString("error.tryAgain"), display);
		    }
		    
		    try {
			    Thread.sleep(pollInterval);
		    } catch (Exception e) {
			    // do nothing
	    	}
		}
	}
}
