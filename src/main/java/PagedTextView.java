/*
 * Shows text in a framed, tiled panel, one page of lines at a time, scrolled one line per step.
 * The constructors take pre-split lines or wrap a string through GameUtils.wrapText. They round
 * the height down to whole 8-pixel tiles and work out how many lines fit. paint tiles the
 * background, lays the frame corners and edges, centres the visible lines, shows arrow images when
 * lines lie above or below, and blinks a Fire button. The frame images are static and read from
 * GameCanvas.images, which must be filled before a view is built.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedTextView
{
	public static Image sourceImage;
	private static Image leftArrow;
	private static Image rightArrow;
	private static Image sideBorder;
	private static Image frameEdge;
	private static Image cornerTile;
	private static Image fillTile;
	private static final int OFFSET = 4;
	private static final int TILE = 8;
	/**
	 * Counts whole tiles across the screen, and the panel uses columns - 1 of them starting 4
	 * pixels in. For example, width 176 gives 22 columns and a panel from x 4 to 172.
	 */
	private static final int columns = GameUtils.screenWidth / TILE;
	public int lineOffset;
	private final StringBuffer[] lines;
	/**
	 * paint copies each line in here, so a line longer than 50 characters makes getChars throw.
	 */
	private char[] charBuffer = new char[50];
	private int lineLength;
	private static final int lineHeight = GameUtils.measurer.getHeight();
	private int firstLine;
	private final int linesPerPage;
	private final int areaHeight;
	private boolean blinkOn = false;
	/**
	 * Static, so all views share it. Each constructor resets it, and paint counts it up to 10.
	 */
	public static int blinkCounter = 0;
	public int top;
	private int lineCount;
	private int yOffsetA;
	private int yOffsetB;

	public PagedTextView(String text)
	{
		this(text, GameUtils.screenHeight / 2 + 3);
	}

	public PagedTextView(String[] textLines, int height)
	{
		this.loadImages();
		// Height 83 becomes 80. With lineHeight 13 that gives (80 - 2) / 12 = 6 lines per page.
		this.areaHeight = height / TILE * TILE;
		this.linesPerPage = (this.areaHeight - 2) / (lineHeight - 1);
		this.lineCount = textLines.length;
		this.lines = new StringBuffer[textLines.length];

		for (int index = 0; index < textLines.length; ++index)
		{
			this.lines[index] = new StringBuffer(textLines[index]);
		}

		this.lineOffset = 0;
		this.top = 2;
		blinkCounter = 0;
	}

	public PagedTextView(String text, int height)
	{
		this.loadImages();
		this.areaHeight = height / TILE * TILE;
		this.linesPerPage = (this.areaHeight - 2) / (lineHeight - 1);
		String[] wrapped = GameUtils.wrapText(text);
		this.lineCount = wrapped.length;
		this.lines = new StringBuffer[wrapped.length];

		for (int index = 0; index < wrapped.length; ++index)
		{
			this.lines[index] = new StringBuffer(wrapped[index]);
		}

		this.lineOffset = 0;
		this.top = 2;
		blinkCounter = 0;
	}

	void loadImages()
	{
		leftArrow = GameCanvas.images[45];
		rightArrow = GameCanvas.images[14];
		sideBorder = GameCanvas.images[2];
		frameEdge = GameCanvas.images[3];
		cornerTile = GameCanvas.images[42];
		fillTile = GameCanvas.images[36];
	}

	public void paint(Graphics graphics)
	{
		graphics.setColor(10079385);
		if (blinkCounter < 10)
		{
			++blinkCounter;
		}

		graphics.setFont(GameUtils.smallFont);

		for (int col = 0; col < columns - 1; ++col)
		{
			for (int row = 0; row < this.areaHeight / TILE; ++row)
			{
				graphics.drawImage(fillTile, col * TILE + OFFSET, this.top + row * TILE, 0);
			}
		}

		// The four corners come from one strip, at source x 0, 8, 16 and 24: top-left, top-right,
		// bottom-left and bottom-right.
		GameUtils.drawImageClipped(graphics, cornerTile, OFFSET, this.top, 0, 0, TILE, TILE);
		GameUtils.drawImageClipped(graphics, cornerTile, (columns - 2) * TILE + OFFSET, this.top, TILE, 0, TILE, TILE);
		GameUtils.drawImageClipped(graphics, cornerTile, OFFSET, this.top + this.areaHeight - TILE, TILE * 2, 0, TILE, TILE);
		GameUtils.drawImageClipped(graphics, cornerTile, (columns - 2) * TILE + OFFSET, this.top + this.areaHeight - TILE, TILE * 3, 0, TILE, TILE);

		// Edges skip the corner tiles. Source x 0 gives the top edge and 8 the bottom; the side
		// loop below does the same for left and right.
		for (int col = 1; col < columns - 2; ++col)
		{
			GameUtils.drawImageClipped(graphics, frameEdge, col * TILE + OFFSET, this.top, 0, 0, TILE, TILE);
			GameUtils.drawImageClipped(graphics, frameEdge, col * TILE + OFFSET, this.top + this.areaHeight - TILE, TILE, 0, TILE, TILE);
		}

		for (int row = 1; row < this.areaHeight / TILE - 1; ++row)
		{
			GameUtils.drawImageClipped(graphics, sideBorder, OFFSET, this.top + row * TILE, 0, 0, TILE, TILE);
			GameUtils.drawImageClipped(graphics, sideBorder, (columns - 2) * TILE + OFFSET, this.top + row * TILE, TILE, 0, TILE, TILE);
		}

		// visibleLines is the smaller of a page and the lines left. yOffsetA moves the block down
		// by half the spare rows, so 3 lines on a 6-line page gives 1.
		int visibleLines = this.lineCount - this.firstLine >= this.linesPerPage ? this.linesPerPage : this.lineCount - this.firstLine;
		this.yOffsetA = visibleLines < this.linesPerPage ? (this.linesPerPage - visibleLines) / 2 : 0;
		// Adds half a font height when the spare row count is odd, so odd leftovers still centre.
		this.yOffsetB = (this.linesPerPage - visibleLines) % 2 == 1 ? GameUtils.smallFont.getHeight() / 2 : 0;

		for (int line = 0; line < visibleLines; ++line)
		{
			this.lineLength = this.lines[line + this.firstLine].length();
			if (this.lineLength > 0)
			{
				this.lines[line + this.firstLine].getChars(0, this.lineLength, this.charBuffer, 0);
				// Each line is centred by its measured width and placed 5 below the panel top,
				// with lines lineHeight - 1 pixels apart.
				GameUtils.measurer.drawText(graphics, this.lines[line + this.firstLine].toString(), (GameUtils.screenWidth - GameUtils.measurer.measureText(this.lines[line + this.firstLine].toString())) / 2, this.top + 5 + (line + this.yOffsetA) * (lineHeight - 1) + this.yOffsetB);
			}
		}

		// Anchor 20 is top-left. The upper arrow appears once scrolled down, and the lower one
		// while lines remain below the page.
		if (this.firstLine > 0)
		{
			graphics.drawImage(leftArrow, (GameUtils.screenWidth - leftArrow.getWidth()) / 2, this.top, 20);
		}

		if (this.firstLine + visibleLines < this.lineCount)
		{
			graphics.drawImage(rightArrow, (GameUtils.screenWidth - rightArrow.getWidth()) / 2, this.top + this.areaHeight - rightArrow.getHeight(), 20);
		}

		graphics.setColor(10485760);
		// blinkOn flips on every paint, and the button waits until blinkCounter is past 2. Paints
		// 1 to 3 show nothing, then the button shows on paints 4, 6, 8 and so on.
		if (this.blinkOn && blinkCounter > 2)
		{
			graphics.fillRoundRect(9, this.top + this.areaHeight - 18, TILE * 4 - 3, TILE + TILE / 2, TILE + TILE / 2, 10);
			graphics.setColor(4194304);
			graphics.drawRoundRect(9, this.top + this.areaHeight - 18, TILE * 4 - 3, TILE + TILE / 2, TILE + TILE / 2, 10);
			GameUtils.measurer.drawText(graphics, "Fire", TILE + 5, this.top + this.areaHeight - 19);
		}

		this.blinkOn = !this.blinkOn;
	}

	public void toStart()
	{
		this.firstLine = 0;
	}

	public void scrollUp()
	{
		if (this.firstLine > 0)
		{
			--this.firstLine;
		}

	}

	public void scrollDown()
	{
		// Stops once the last line is on the page, so firstLine never exceeds lineCount -
		// linesPerPage. Text shorter than a page never scrolls.
		if (this.firstLine + this.linesPerPage < this.lineCount)
		{
			++this.firstLine;
		}

	}
}
