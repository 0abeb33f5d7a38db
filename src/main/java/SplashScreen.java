import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//=============================================================================
// CLASS: SplashScreen /
// PURPOSE:
//   Shows an image on a background color until a key or pointer press or
//   the delay ends, then switches to the next screen.
//=============================================================================
public final class SplashScreen extends Canvas implements Runnable {
    // dependencies
    private Display     display;
    private Displayable next;

    private Image       image;
    /**
     * A delay of -1 means dismissed, which makes both the timer thread and key presses no-ops
     * afterwards.
     */
    private int         delay = -1;
    private int         background;
    private Bingo   game;


    public SplashScreen(Display display, Displayable next, Image image,
                        String[] extra, int delay, int background, Bingo game) {
        this.display    = display;
        this.next       = next;
        this.image      = image;
        this.delay      = delay;
        this.background = background;
        this.game = game;
    }


    protected void paint( Graphics g ) {
        g.setColor( background );
        g.fillRect( 0, 0, getWidth(), getHeight() );
        g.drawImage( image, getWidth() / 2, getHeight() / 2,
                     Graphics.VCENTER | Graphics.HCENTER  );
    }


    protected void showNotify() {
        // Each time the screen is shown a new timer thread is started; only the first one to reach
        // dismiss acts.
        if (delay > 0) new Thread( this ).start();
    }

    private void dismiss() {
        // The check and the change are one step, so only one thread gets past them.
        synchronized (this) {
            if (delay == -1) return;
            delay = -1;
        }
        // dismiss blocks the calling event or timer thread until initUi has built the next screen.
        while (!game.initialized) {
            try {
                Thread.sleep(250);
            } catch (Throwable t) {
            }
        }
        display.setCurrent(next);
        game.onSplashFinished();
    }

    protected void keyPressed( int keyCode ) {
        dismiss();
    }


    protected void pointerPressed( int x, int y ) {
        dismiss();
    }


    public void run() {
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (Exception e) {}
            // This is checked again after sleeping, because a key press may already have dismissed
            // the screen.
            if (delay > 0) dismiss();
        }
    }
}	// end of class SplashScreen
