import javax.microedition.lcdui.Graphics;

/**
 * One square of the bingo card; it records its last painted bounds so touch hits can be tested.
 */
public final class BingoCell {
    //-------------------------------------------------------------------------
    // INSTANCE VARIABLES /
    protected Integer  number;
    protected int      row;
    protected int      column;
    protected boolean  marked      = false;  // marked, as the free space is from the start
    protected boolean  highlighted = false;

    private int      x;  // Required by contains() method.
    private int      y;
    private int      width;
    private int      height;
    private boolean  colorScreen   = false;
    private boolean  pointerEvents = false;
    //-------------------------------------------------------------------------


    //=========================================================================
    // CONSTRUCTOR /
    public BingoCell( Integer n, int r, int c, boolean color, boolean pointer ) {
        number   = n;
        row      = r;
        column   = c;
        colorScreen   = color;
        pointerEvents = pointer;

        // Any number below 1 marks the free space; a null number throws here.
        if (number.intValue() < 1)
            marked = true;
    }   // end of constructor


    //=========================================================================
    // METHOD: paint /
    //   public void paint(Graphics g, int x, int y, int width, int height)
    // PURPOSE:
    //   Paint the cell at the position and size provided.
    //=========================================================================
    public void paint( Graphics g, int x, int y, int width, int height ) {
        // The bounds are recorded on every paint because contains() uses the last painted
        // position.
        this.x      = x;
        this.y      = y;
        this.width  = width;
        this.height = height;

        if (marked) {
            if (colorScreen) {
                g.setColor( 0, 255, 0 );
                // Fills are one pixel larger than the drawn outlines so that neighbouring cells
                // share borders without gaps.
                g.fillRect( x, y, width + 1, height + 1 );
                g.setColor( 255, 0, 0 );
                g.fillArc( x + 1, y + 1, width - 1, height - 1, 0, 360 );
                g.setColor( 0 );
                g.drawRect( x, y, width, height );
            } else {
                g.setColor( 0 );
                g.fillRect( x, y, width + 1, height + 1 );
                // On a black-and-white screen a marked cell is filled black, and its label is drawn
                // in near-white on top of it.
                g.setColor( 255, 255, 254 );
            }
        } else {
            if (colorScreen)
                g.setColor( 0, 255, 0 );
            else
                g.setColor( 255, 255, 255 );

            g.fillRect( x, y, width + 1, height + 1 );
            g.setColor( 0 );
            g.drawRect( x, y, width, height );
        }

        g.drawString( ((number.intValue() < 1) ? Bingo.strings.getString("board.free") : number.toString()),
                    x + (width / 2), y + (height / 2) - (g.getFont().getBaselinePosition() / 2), Graphics.TOP | Graphics.HCENTER );

        if (highlighted && !pointerEvents)
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
    }


    //=========================================================================
    // METHOD: contains /
    //   public boolean contains(int px, int py)
    // PURPOSE:
    //   Determine whether a point is within the cell's frame.
    //=========================================================================
    public boolean contains(int px, int py) {
        // The test is half-open: the right and bottom edges belong to the next cell. It is false
        // before the first paint, since the width is 0.
        if ( (px >= x) && (px - x < width) &&
             (py >= y) && (py - y < height) )
        {
            return true;
        } else {
            return false;
        }
    }
}	// end of class BingoCell
