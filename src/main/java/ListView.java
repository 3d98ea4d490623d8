import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds one text view and one list view as static state, so only one of each can be active, and
 * every setter overwrites the previous setup.
 */
public final class ListView {

	/** Arrow size. */
	public static int arrowSize;
	/** Arrow margin. */
	public static int arrowMargin;
	/** Arrow edge color R value. */
	public static int arrowEdgeR;
	/** Arrow edge color G value. */
	public static int arrowEdgeG;
	/** Arrow edge color B value. */
	public static int arrowEdgeB;
	/** Arrow fill color R value. */
	public static int arrowFillR;
	/** Arrow fill color G value. */
	public static int arrowFillG;
	/** Arrow fill color B value. */
	public static int arrowFillB;
	/** Line spacing. */
	public static int lineSpacing;
	/** Focus color R value. */
	public static int focusR;
	/** Focus color G value. */
	public static int focusG;
	/** Focus color B value. */
	public static int focusB;
	/** Marked color R value. */
	public static int markedR;
	/** Marked color G value. */
	public static int markedG;
	/** Marked color B value. */
	public static int markedB;
	/** Disabled color R value. */
	public static int disabledR;
	/** Disabled color G value. */
	public static int disabledG;
	/** Disabled color B value. */
	public static int disabledB;

	/** Whether moving the selection skips disabled items. */
	public static boolean skipDisabled;
	// TEXT VIEW //

	/** Whether wrapped words are joined without spaces. */
	public static boolean compactWrap;

	/** Text to be displayed. */
	public static String[] textLines;
	/** X coordinate of text to be displayed. */
	public static int viewX;
	/** Y coordinate of text to be displayed. */
	public static int viewY;
	/** Width of text display area. */
	public static int viewWidth;
	/** Height of text display area. */
	public static int viewHeight;

	/** Text option flags. */
	public static int optionFlags;
	/** Text font. */
	public static Font font;
	/** Text anchor. */
	public static int textAnchor;
	/** Text color R value. */
	public static int textR;
	/** Text color G value. */
	public static int textG;
	/** Text color B value. */
	public static int textB;
	/** Text scrolling offset. */
	public static int textScrollOffset;
	/** Text scrolling limit. */
	public static int textScrollLimit;

	/** Up/down arrow blink toggle. */
	public static boolean blinkOn;
	/** Up/down arrow blink counter. */
	public static int blinkCounter;

	/** Whether the scroll arrows are drawn beyond the right edge of the text area. */
	public static boolean arrowOnRight;
	// END TEXT VIEW //

	// LIST VIEW //

	/** List of items to be displayed. */
	public static String[] items;
	/** List of left icons. */
	public static short[] leftIcons;
	/** List of right icons. */
	public static short[] rightIcons;
	/** Cursor icon. */
	public static short cursorIcon;
	/** Whether each list item is disabled. */
	public static boolean[] disabledItems;

	/** X coordinate of list view area. */
	public static int listX;
	/** Y coordinate of list view area. */
	public static int listY;
	/** Width of list view area. */
	public static int listWidth;
	/** Height of list view area. */
	public static int listHeight;

	/** Type of list. */
	public static int listFlags;
	/** List font. */
	public static Font listFont;
	/** Item anchor. */
	public static int itemAnchor;
	/** Normal color red value. */
	public static int normalR;
	/** Normal color green value. */
	public static int normalG;
	/** Normal color blue value. */
	public static int normalB;
	/** List scroll offset. */
	public static int listScrollOffset;
	/** Currently selected index. */
	public static int selectedIndex;
	/** Currently marked index. */
	public static int markedIndex;
	/** List scroll limit. */
	public static int listScrollLimit;

	// END LIST VIEW //

	// SPLIT LIST //

	/** Alternate color red value. */
	public static int altR;
	/** Alternate color green value. */
	public static int altG;
	/** Alternate color blue value. */
	public static int altB;
	/** Index after which the alternate color is used. */
	public static int splitIndex;

	// END SPLIT LIST //
	public static void setArrowEdgeColor(int r, int g, int b) {
		arrowEdgeR = r;
		arrowEdgeG = g;
		arrowEdgeB = b;
	}

	public static void setArrowFillColor(int r, int g, int b) {
		arrowFillR = r;
		arrowFillG = g;
		arrowFillB = b;
	}

	/**
	 * Sizes below 3 are raised to 3 so the inner arrow, drawn with arrowSize - 2 lines, always has
	 * at least one line.
	 */
	public static void setArrowSize(int margin, int size) {
		arrowMargin = margin;
		arrowSize = (size < 3) ? 3 : size;
	}

	public static void setFocusColor(int r, int g, int b) {
		focusR = r;
		focusG = g;
		focusB = b;
	}

	public static void setMarkedColor(int r, int g, int b) {
		markedR = r;
		markedG = g;
		markedB = b;
	}

	public static void setLineSpacing(int spacing) {
		lineSpacing = spacing;
	}

	/**
	 * Doubles capacity and clears the old slots. A zero-length array stays zero-length, so callers
	 * must start with at least one slot, as wrapText does with 8.
	 */
	private static String[] growArray(String[] array) {
		final int arrayLength = array.length;
		final String[] grown = new String[arrayLength << 1];
		for (int i = 0; i < arrayLength; i++) {
			grown[i] = array[i];
			array[i] = null;
		}
		return grown;
	}

	/**
	 * Returns the array itself when length already covers it. Otherwise it copies the first length
	 * entries and clears them from the source.
	 */
	private static String[] trimArray(String[] array, int length) {
		if (length >= array.length) {
			return array;
		} else {
			final String[] trimmed = new String[length];
			for (int i = 0; i < length; i++) {
				trimmed[i] = array[i];
				array[i] = null;
			}
			return trimmed;
		}
	}

	/**
	 * Lines are added in index order, so one doubling is always enough to fit lineIndex.
	 */
	private static String[] addLine(String[] lines, String line, int lineIndex) {
		if (lineIndex >= lines.length) {
			lines = growArray(lines);
			System.gc();
		}
		lines[lineIndex] = line;
		return lines;
	}

	/**
	 * Splits text into lines for the given width. Spaces separate words, '=' ends the current line
	 * after its word, and compactWrap joins words with no space. The width check uses >=, so a
	 * line that would be exactly wrapWidth wide wraps. A word wider than wrapWidth is not broken
	 * and gets a line of its own. Empty text gives an empty array.
	 */
	public static String[] wrapText(String text, int wrapWidth, Font font) {
		// Start with room for a few lines; the array grows when needed.
		final int maxLines = 8;
		String[] lines = new String[maxLines];
		int lineIndex = 0;

		StringBuffer wordBuffer = new StringBuffer();
		StringBuffer lineBuffer = new StringBuffer();

		// Use the compact wrap flag to determine spacing.
		final int spaceWidth = compactWrap ? 0 : GameUtils.getStringWidth(font, " ");
		// Loop through every character of the text, build a line, and check that line's width.
		for (int i = 0; i < text.length(); i++) {
			final char c;
			// The last character ends the final word even when it is not a separator. Only in that
			// case is it added to the word.
			final boolean endOfText = (i == text.length() - 1);
			// If the character ends a word (space, '=' line break or end of text)...
			if ((c = text.charAt(i)) == ' ' || c == '=' || endOfText) {
				// Add the last character of the text to the word.
				if (c != '=' && c != ' ' && endOfText) wordBuffer.append(c);
				final String word = wordBuffer.toString();
				final int wordWidth = GameUtils.getStringWidth(font, word);
				// Check to see if the word would go beyond the wrap width.
				if (GameUtils.getStringWidth(font, lineBuffer.toString()) + spaceWidth + wordWidth >= wrapWidth) {
					// If the buffer is not empty, add it to the lines buffer and clear for next line.
					if (lineBuffer.length() > 0) {
						lines = addLine(lines, lineBuffer.toString(), lineIndex++);
						System.gc();
						lineBuffer.delete(0, lineBuffer.length());
					}
					// Start the next line with the word.
					lineBuffer.append(word);
				} else {
					// If not the compact wrap flag and the line is not empty, append a space before next word.
					if (!compactWrap && lineBuffer.length() > 0) {
						lineBuffer.append(' ');
					}
					lineBuffer.append(word);
				}
				// An '=' forces a line break after the word.
				if (c == '=') {
					lines = addLine(lines, lineBuffer.toString(), lineIndex++);
					System.gc();
					lineBuffer.delete(0, lineBuffer.length());
				}
				wordBuffer.delete(0, wordBuffer.length());
			} else {
				// Any other character is simply appended to the word.
				wordBuffer.append(c);
			}
		}
		// If there is anything left in the line buffer, let's add it as the last line.
		if (lineBuffer.length() > 0) {
			lines = addLine(lines, lineBuffer.toString(), lineIndex++);
			System.gc();
			lineBuffer.delete(0, lineBuffer.length());
		}
		// Trims to the lines actually used. When the array is exactly full it is returned as is.
		final String[] trimmedArray = trimArray(lines, lineIndex);
		System.gc();
		return trimmedArray;
	}

	/**
	 * Depends on the static font, so it is only meaningful after setTextView.
	 */
	private static int getLineHeight() {
		return GameUtils.getFontHeight(font) + lineSpacing;
	}

	/**
	 * Sets up the single text view. arrowOnRight is always false from here.
	 */
	public static void setTextView(String[] textLines, int viewX, int viewY, int viewWidth, int viewHeight, int optionFlags, Font font, int textR, int textG, int textB, int textAnchor, boolean aboveBar) {
		initText(textLines, viewX, viewY, viewWidth, viewHeight, optionFlags, font, textR, textG, textB, textAnchor, aboveBar, false);
	}

	private static void initText(String[] textLines, int viewX, int viewY, int viewWidth, int viewHeight, int optionFlags, Font font, int textR, int textG, int textB, int textAnchor, boolean aboveBar, boolean arrowOnRight) {
		if (aboveBar) {
			// aboveBar shrinks the view by GameScreen.barHeight() before anything is computed from
			// the height.
			viewHeight -= GameScreen.barHeight();
		}
		ListView.textLines = textLines;
		ListView.viewX = viewX;
		ListView.viewY = viewY;
		ListView.viewWidth = viewWidth;
		ListView.viewHeight = viewHeight;
		ListView.optionFlags = optionFlags;
		ListView.font = font;
		ListView.textR = textR;
		ListView.textG = textG;
		ListView.textB = textB;
		ListView.textAnchor = textAnchor;
		ListView.arrowOnRight = arrowOnRight;
		// Flag 2 centers the text vertically.
		ListView.textScrollOffset = ((optionFlags & 2) != 0) ? ((viewHeight - (getLineHeight() * ListView.textLines.length)) >> 1) : 0;
		// Validate that the text scrolling offset is not less than zero.
		if (ListView.textScrollOffset < 0) {
			ListView.textScrollOffset = 0;
		}
		// The limit is the lowest offset, where the last line's bottom meets the view bottom.
		// Example: 12 lines of height 12 in a 100-pixel view give 100 - 144 = -44. A positive
		// limit means all text fits, and no down arrow is drawn while the offset stays below it.
		ListView.textScrollLimit = (-ListView.textLines.length * getLineHeight()) + viewHeight;
	}

	/**
	 * Drops the text and font references. paintText reads textLines.length, so it must not run
	 * again until a new text view is set.
	 */
	public static void releaseText() {
		textLines = null;
		font = null;
	}

	public static void paintText(Graphics g) {
		int textY = viewY + textScrollOffset;
		int li = 0;
		final int lineCount = textLines.length;
		final int lineHeight = getLineHeight();
		// Flag 1 centers the lines horizontally.
		final boolean centered = ((optionFlags & 1) != 0);

		// Set the font to the text font.
		g.setFont(font);
		// Save the current clip bounds.
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		// Set the clip bounds as the text view bounds to prevent over-drawing.
		g.setClip(viewX, viewY, viewWidth + (arrowOnRight ? (arrowSize << 1) : 0), viewHeight);

		final boolean advancing = true;
		while (advancing) {
			// Stops at the first line whose top is at or below the view bottom. Lines ending at or
			// above the top are skipped but still advance textY.
			if (li >= lineCount || (textY >= viewY + viewHeight)) {
				break;
			}
			// Only draw the lines within the text view area.
			else if (textY + lineHeight > viewY) {
				// Draw the line with line centering or not.
				if (centered) {
					GameUtils.drawCenteredTextAt(g, textLines[li], viewX + (viewWidth / 2), textY, textR, textG, textB, textAnchor);
				} else {
					GameUtils.drawOutlinedText(g, textLines[li], viewX, textY, textR, textG, textB, textAnchor);
				}
			}
			li++;
			textY += lineHeight;
		}
		// Flag 4 enables the scroll arrows.
		if ((optionFlags & 4) != 0) {
			// Draw scroll arrows at the top and bottom of the scroll limit edges.
			final int x = viewX + viewWidth + (arrowOnRight ? arrowSize : -arrowSize - arrowMargin);
			int y;
			// Determine which arrows to be drawn according to whether
			// the text scrolling offset is within limit or not.
			// Draw the up arrow.
			if (textScrollOffset < 0 && blinkOn) {
				y = viewY + arrowMargin;
				// Each arrow is drawn full size in the fill color, then two lines smaller and one
				// pixel further in, in the edge color, leaving the outer rim in the fill color.
				GameUtils.setGraphicsRgb(g, arrowFillR, arrowFillG, arrowFillB);
				drawArrow(g, x, y, arrowSize, 0);
				GameUtils.setGraphicsRgb(g, arrowEdgeR, arrowEdgeG, arrowEdgeB);
				drawArrow(g, x, y + 1, arrowSize - 2, 0);
			}
			// Draw the down arrow.
			if (textScrollOffset > textScrollLimit && !blinkOn) {
				y = viewY + viewHeight - 1 - arrowMargin;
				GameUtils.setGraphicsRgb(g, arrowFillR, arrowFillG, arrowFillB);
				drawArrow(g, x, y, arrowSize, 1);
				GameUtils.setGraphicsRgb(g, arrowEdgeR, arrowEdgeG, arrowEdgeB);
				drawArrow(g, x, y - 1, arrowSize - 2, 1);
			}
		}
		// Restore the previous clip bounds.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Bit 0x01 of keys scrolls up and 0x02 scrolls down, one line height per call, with up taking
	 * priority. The offset is clamped between textScrollLimit and 0. Scrolling needs flag 4, but
	 * the blink always advances by time.
	 */
	public static void updateText(int keys, int time) {
		final int lineHeight = getLineHeight();
		if ((optionFlags & 4) != 0) {
			// Update the text scrolling offset according to the direction and whether
			// the scrolling offset is within limit or not.
			if ((keys & 0x01) != 0 && textScrollOffset < 0) {
				// Scrolling up increases the offset towards zero.
				textScrollOffset += lineHeight;
				if (textScrollOffset > 0) {
					textScrollOffset = 0;
				}
			} else if ((keys & 0x02) != 0 && textScrollOffset > textScrollLimit) {
				if ((textScrollOffset -= lineHeight) < textScrollLimit) {
					textScrollOffset = textScrollLimit;
				}
			}
		}
		advanceBlink(time);
	}

	/**
	 * Private method for drawing a directional arrow using lines.
	 *
	 * @param g graphics to use for drawing
	 * @param px x origin
	 * @param py y origin
	 * @param size number of lines in the arrow
	 * @param direction direction to point (0 up, 1 down, 2 left, 3 right)
	 */
	private static void drawArrow(Graphics g, int px, int py, int size, int direction) {
		// Line i is 2 * i + 1 pixels long, so the tip is a single pixel at (px, py) and the arrow
		// widens away from it for size lines. A direction outside 0 to 3, or a size of zero or
		// less, draws nothing.
		for (int i = 0; i < size; i++) {
			switch (direction) {
				// Up.
				case 0:
					g.drawLine(px - i, py + i, px + i, py + i);
					break;
				// Down.
				case 1:
					g.drawLine(px - i, py - i, px + i, py - i);
					break;
				// Left.
				case 2:
					g.drawLine(px + i, py - i, px + i, py + i);
					break;
				// Right.
				case 3:
					g.drawLine(px - i, py - i, px - i, py + i);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Toggles blinkOn each time the accumulated time reaches 500. The counter restarts at zero, so
	 * any excess is dropped. Example: steps of 300 give 300, then 600, which toggles and resets to
	 * 0.
	 */
	private static void advanceBlink(int time) {
		blinkCounter += time;
		if (blinkCounter >= 500) {
			blinkCounter = 0;
			blinkOn = !blinkOn;
		}
	}

	/**
	 * Uses listFont, set by setList or setSplitList.
	 */
	private static int getListLineHeight() {
		return GameUtils.getFontHeight(listFont) + lineSpacing;
	}

	/**
	 * A plain list without icons or disabled items. skipDisabled is set true and cursorIcon to -1.
	 */
	public static void setList(String[] items, int listX, int listY, int listWidth, int listHeight, int listFlags, Font listFont, int normalR, int normalG, int normalB, int itemAnchor, boolean aboveBar) {
		initList(items, null, null, null, (short) -1, true, listX, listY, listWidth, listHeight, listFlags, listFont, normalR, normalG, normalB, itemAnchor, aboveBar);
	}

	/**
	 * Every icon is retained here and released in releaseList, so each call must be paired with
	 * one releaseList. A negative cursorIcon means none.
	 */
	private static void initList(String[] items, short[] leftIcons, short[] rightIcons, boolean[] disabledItems, short cursorIcon, boolean skipDisabled, int listX, int listY, int listWidth, int listHeight, int listFlags, Font listFont, int normalR, int normalG, int normalB, int itemAnchor, boolean aboveBar) {
		if (aboveBar) {
			listHeight -= GameScreen.barHeight();
		}
		ListView.cursorIcon = cursorIcon;
		ListView.disabledItems = disabledItems;
		ListView.skipDisabled = skipDisabled;
		ListView.leftIcons = leftIcons;
		ListView.rightIcons = rightIcons;
		// Retain all the icons.
		if (ListView.leftIcons != null) {
			for (int i = 0; i < ListView.leftIcons.length; i++) {
				GameUtils.retainImage(ListView.leftIcons[i]);
			}
		}
		if (ListView.rightIcons != null) {
			for (int i = 0; i < ListView.rightIcons.length; i++) {
				GameUtils.retainImage(ListView.rightIcons[i]);
			}
		}
		if (cursorIcon >= 0) {
			GameUtils.retainImage(ListView.cursorIcon);
		}
		ListView.items = items;
		ListView.listX = listX;
		ListView.listY = listY;
		ListView.listWidth = listWidth;
		ListView.listHeight = listHeight;
		ListView.listFlags = listFlags;
		ListView.listFont = listFont;
		ListView.normalR = normalR;
		ListView.normalG = normalG;
		ListView.normalB = normalB;
		ListView.itemAnchor = itemAnchor;

		// Selection starts on the first non-null item. An empty or all-null array runs off the end
		// and throws ArrayIndexOutOfBoundsException.
		ListView.selectedIndex = 0;
		while (true) {
			if (ListView.items[ListView.selectedIndex] != null) {
				break;
			} else {
				++ListView.selectedIndex;
			}
		}
		// Split mode (flag 2) leaves listScrollOffset and listScrollLimit from the previous list.
		// Otherwise a short list is centered vertically and a long one starts at the top. Example:
		// height 100 and line height 14 with 5 items give (100 - 70) >> 1 = 15. With 10 items the
		// offset is -20, clamped to 0, and the limit is 100 - 140 = -40.
		if ((ListView.listFlags & 2) == 0) {
			// Count the total number of non-null items.
			int count = 0;
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					count++;
				}
			}
			// Determine the centered scrolling offset according to the list height
			// and the number of list items.
			final int lineHeight = getListLineHeight();
			ListView.listScrollOffset = (ListView.listHeight - (lineHeight * count)) >> 1;
			if (ListView.listScrollOffset < 0) {
				ListView.listScrollOffset = 0;
			}
			// Determine the list scrolling limit.
			ListView.listScrollLimit = (-(count) * lineHeight) + ListView.listHeight;
		}
		// -1 means no item is marked.
		markedIndex = -1;
	}

	/**
	 * Releases the icons retained by initList and drops the array and font references. paintList
	 * must not run until a list is set again.
	 */
	public static void releaseList() {
		if (leftIcons != null) {
			for (int i = 0; i < leftIcons.length; i++) {
				GameUtils.releaseImage(leftIcons[i]);
			}
		}
		if (rightIcons != null) {
			for (int i = 0; i < rightIcons.length; i++) {
				GameUtils.releaseImage(rightIcons[i]);
			}
		}
		if (cursorIcon >= 0) {
			GameUtils.releaseImage(cursorIcon);
		}
		leftIcons = null;
		rightIcons = null;
		disabledItems = null;
		items = null;
		listFont = null;
	}

	/**
	 * In normal mode this shifts the scroll offset when the new item's line lies outside the view.
	 * The position counts only non-null items before index. Split mode only stores the index.
	 */
	public static void setSelectedIndex(int index) {
		// Adjust the scrolling offset when the new selection lies outside the view.
		if ((listFlags & 2) == 0) {
			final int lineHeight = getListLineHeight();
			int lineY = listY + listScrollOffset;
			for (int i = 0; i < index; i++) {
				if (items[i] != null) {
					lineY += lineHeight;
				}
			}
			// Determine if the line is completely out of visibility.
			if (lineY < listY) {
				listScrollOffset += listY - lineY;
			} else if (lineY >= listY + listHeight - lineHeight) {
				listScrollOffset += listY + listHeight - lineHeight - lineY - 1;
			}
		}
		selectedIndex = index;
	}

	public static void setMarkedIndex(int index) {
		markedIndex = index;
	}

	/**
	 * Painting also moves listScrollOffset, so scrolling to the selection depends on repeated
	 * paints.
	 */
	public static void paintList(Graphics g) {
		// Flag 2 selects the split (one item at a time) list.
		final boolean s = ((listFlags & 2) != 0);
		// Save the current clip bounds.
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		g.setClip(listX, listY, listWidth, listHeight);
		final boolean centered = ((listFlags & 1) != 0);

		// Draw ~optional~ split list.
		if (s) {
			// Retrieve the currently selected item.
			final String item = items[selectedIndex];
			// Save the string width.
			final int itemWidth = GameUtils.getStringWidth(listFont, item);
			int itemX = 0;
			// Side arrows are centered on arrowsY and span arrowSize - 1 pixels each way. Example:
			// line height 14 and arrowSize 5 give arrowsY = listY + 9, so the arrow covers listY +
			// 5 to listY + 13.
			final int arrowsY = listY + (getListLineHeight() - arrowSize);
			int previousX;
			int nextX;
			// Determine whether to center the list.
			if (centered) {
				itemX = listX + (listWidth / 2);
				if (leftIcons != null) {
					GameUtils.drawImage(g, leftIcons[selectedIndex], itemX, listY);
				}
				GameUtils.drawCenteredTextAt(g, item, itemX, listY, normalR, normalG, normalB, itemAnchor);
				// Example: listX 0, listWidth 100, text width 40, arrowSize 5, arrowMargin 2 give
				// itemX 30. The left arrow tip is at 23 and spans 23 to 27, and the right arrow
				// tip is at 72 + 5 = 77 and spans 73 to 77.
				itemX = listX + ((listWidth - itemWidth) >> 1);
				previousX = itemX - (arrowSize + arrowMargin);
				nextX = itemX + itemWidth + arrowMargin;
			} else {
				itemX = listX + arrowSize + arrowMargin;
				if (leftIcons != null) {
					GameUtils.drawImage(g, leftIcons[selectedIndex], itemX, listY);
				}
				GameUtils.drawOutlinedText(g, item, itemX, listY, normalR, normalG, normalB, itemAnchor);
				itemX = listX;
				previousX = itemX;
				nextX = itemX + itemWidth + (arrowMargin << 1) + arrowSize;
			}
			// Draw scroll arrows only if the blink is on.
			if (blinkOn) {
				// Determine whether to draw arrows.
				boolean next = false;
				boolean previous = false;
				// Identifying the previous item is achieved by decreasing the selected index until
				// running into another list item or the beginning.
				for (int i = selectedIndex; i > 0;) {
					if (--i >= 0 && items[i] != null) {
						previous = true;
						break;
					}
				}
				// Identifying the next item is similar except for increasing.
				for (int i = selectedIndex; i < items.length - 1;) {
					if (++i <= items.length - 1 && items[i] != null) {
						next = true;
						break;
					}
				}
				// Draw the arrows if necessary.
				if (previous) {
					GameUtils.setGraphicsRgb(g, arrowFillR, arrowFillG, arrowFillB);
					drawArrow(g, previousX, arrowsY, arrowSize, 2);
					GameUtils.setGraphicsRgb(g, arrowEdgeR, arrowEdgeG, arrowEdgeB);
					drawArrow(g, previousX + 1, arrowsY, arrowSize - 2, 2);
				}
				if (next) {
					GameUtils.setGraphicsRgb(g, arrowFillR, arrowFillG, arrowFillB);
					drawArrow(g, nextX + arrowSize, arrowsY, arrowSize, 3);
					GameUtils.setGraphicsRgb(g, arrowEdgeR, arrowEdgeG, arrowEdgeB);
					drawArrow(g, (nextX + arrowSize) - 1, arrowsY, arrowSize - 2, 3);
				}
			}
		}
		// Draw list.
		else {
			// Null items take no vertical space. The scroll offset is not corrected before
			// drawing. If the selected line lies outside the view, the offset moves by half a line
			// height after drawing, so the list catches up over several paints. Example: a line
			// height of 14 scrolls 7 pixels per paint, and a height of 1 still moves 1.
			int lineY = listY + listScrollOffset;
			int i = 0;
			final int itemCount = items.length;
			final int lineHeight = getListLineHeight();
			// Set the list font.
			g.setFont(listFont);
			// Store the direction of scrolling.
			int direction = 0;
			while (true) {
				// Draw each list item.
				if (i < itemCount) {
					// Determine whether to draw any icons.
					short icon = -1;
					// The selected item takes its icon from leftIcons and every other item from
					// rightIcons, null items included, so rightIcons must be at least as long as
					// items. A negative icon draws nothing.
					if (i == selectedIndex) {
						if (leftIcons != null) {
							icon = leftIcons[i];
						}
					} else {
						if (rightIcons != null) {
							icon = rightIcons[i];
						}
					}

					// Skip null items.
					final String item;
					if ((item = items[i]) != null) {
						// Retrieve the color of the line.
						int rgbR, rgbG, rgbB;
						if (i == selectedIndex) {
							rgbR = focusR;
							rgbG = focusG;
							rgbB = focusB;
							// Determine whether the selected item is out of visibility.
							if (lineY < listY) {
								direction = 1;
							} else if (lineY >= listY + listHeight - lineHeight) {
								direction = 2;
							}
						} else if (i == markedIndex) {
							rgbR = markedR;
							rgbG = markedG;
							rgbB = markedB;
						} else {
							rgbR = normalR;
							rgbG = normalG;
							rgbB = normalB;
						}
						// The disabled color overrides focus and marked. Focus wins over marked
						// when both indexes match.
						if (disabledItems != null && disabledItems[i]) {
							rgbR = disabledR;
							rgbG = disabledG;
							rgbB = disabledB;
						}

						// Draw the line with line centering or not.
						if (centered) {
							// The X position should be positioned at the center of the list.
							final int x = listX + (listWidth / 2);
							if (icon >= 0) {
								GameUtils.drawImage(g, icon, x, lineY);
							}
							GameUtils.drawCenteredTextAt(g, item, x, lineY, rgbR, rgbG, rgbB, itemAnchor);
							// cursorIcon is drawn only over disabled items, at the same spot as
							// the item's icon.
							if (disabledItems != null && disabledItems[i] && cursorIcon >= 0) {
								GameUtils.drawImage(g, cursorIcon, x, lineY);
							}
						} else {
							int x = listX;
							if (icon >= 0) {
								GameUtils.drawImage(g, icon, x, lineY);
							}
							GameUtils.drawOutlinedText(g, item, listX, lineY, rgbR, rgbG, rgbB, itemAnchor);
							if (disabledItems != null && disabledItems[i] && cursorIcon >= 0) {
								GameUtils.drawImage(g, cursorIcon, x, lineY);
							}
						}
						// Advance to the next line.
						lineY += lineHeight;
					}
					// Advance to the next item.
					++i;
					continue;
				} else {
					break;
				}
			}
			// Determine the force to apply when the list is out of view.
			final int listScrollingForce = (lineHeight >> 1) > 0 ? (lineHeight >> 1) : 1;
			// Scroll the list according to the value of the direction.
			switch (direction) {
				case 0:
					// The list is within visibility and thus stays put.
					break;
				case 1:
					// The list is not fully in view in the upwards direction.
					listScrollOffset += listScrollingForce;
					break;
				case 2:
					// The list is not fully in view in the downwards direction.
					listScrollOffset -= listScrollingForce;
					break;
				default:
					break;
			}
			final int arrowsX = listX + listWidth - arrowSize - 1;
			// Draw the up arrow.
			if (listScrollOffset < 0 && blinkOn) {

				final int arrowsY = listY + 1;
				GameUtils.setGraphicsRgb(g, arrowFillR, arrowFillG, arrowFillB);
				drawArrow(g, arrowsX, arrowsY, arrowSize, 0);
				GameUtils.setGraphicsRgb(g, arrowEdgeR, arrowEdgeG, arrowEdgeB);
				drawArrow(g, arrowsX, arrowsY + 1, arrowSize - 2, 0);
			}
			// Draw the down arrow.
			if (listScrollOffset > listScrollLimit && !blinkOn) {
				final int arrowsY = listY + listHeight - 2;
				GameUtils.setGraphicsRgb(g, arrowFillR, arrowFillG, arrowFillB);
				drawArrow(g, arrowsX, arrowsY, arrowSize, 1);
				GameUtils.setGraphicsRgb(g, arrowEdgeR, arrowEdgeG, arrowEdgeB);
				drawArrow(g, arrowsX, arrowsY - 1, arrowSize - 2, 1);
			}
		}
		// Restore the previous clip bounds.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Returns the selected index when either confirm bit (0x10 or 0x20) is set in keys, otherwise -1.
	 * Movement is applied first, so a move and a confirm in the same call return the new index. In
	 * split mode (flag 2), 0x04 steps back and 0x08 steps forward. Otherwise 0x01 steps up and
	 * 0x02 steps down, and only this mode consults disabledItems.
	 */
	public static int moveSelection(int keys, int time) {
		final int index = selectedIndex;
		// Update the selected index according to the direction and whether the list has
		// reached a limit or not.
		if ((listFlags & 2) != 0) {
			// Move left or right in split mode.
			if ((keys & 0x04) != 0) {
				// Selecting the previous item is achieved by decreasing the selected index until
				// running into another list item or the beginning.
				loop:
				while (true) {
					// Without flag 4 the selection never moves when no non-null item lies in that
					// direction. With flag 4 it wraps to the other end, and the loop ends only on
					// a non-null item, so the array must hold at least one.
					selectedIndex--;
					if (selectedIndex < 0) {
						// Flag 4 makes the selection wrap around.
						if ((listFlags & 4) == 0) {
							selectedIndex = (items[selectedIndex + 1] == null) ? index : 0;
							break loop;
						}
						selectedIndex = items.length - 1;
					}
					// Continue looping until the item is not null.
					if (items[selectedIndex] != null) {
						break loop;
					}
				}
			} else if ((keys & 0x08) != 0) {
				loop:
				while (true) {
					selectedIndex++;
					if (selectedIndex >= items.length) {
						if ((listFlags & 4) == 0) {
							selectedIndex = (items[selectedIndex - 1] == null) ? index : items.length - 1;
							break loop;
						}
						selectedIndex = 0;
					}
					if (items[selectedIndex] != null) {
						break loop;
					}
				}
			}
		} else {
			// Move up or down in normal mode.
			if ((keys & 0x01) != 0) {
				loop:
				while (true) {
					// With skipDisabled set, disabled items are stepped over like null ones. With
					// flag 4 and no item that is both non-null and enabled, this loop never ends.
					selectedIndex--;
					if (selectedIndex < 0) {
						if ((listFlags & 4) == 0) {
							selectedIndex = ((items[selectedIndex + 1] == null) || (disabledItems != null && skipDisabled && disabledItems[selectedIndex + 1])) ? index : 0;
							break loop;
						}
						selectedIndex = items.length - 1;
					}
					if (items[selectedIndex] != null && (disabledItems == null || !skipDisabled || !disabledItems[selectedIndex])) {
						break loop;
					}
				}
			} else if ((keys & 0x02) != 0) {
				loop:
				while (true) {
					selectedIndex++;
					if (selectedIndex >= items.length) {
						if ((listFlags & 4) == 0) {
							selectedIndex = ((items[selectedIndex - 1] == null) || (disabledItems != null && skipDisabled && disabledItems[selectedIndex - 1])) ? index : items.length - 1;
							break loop;
						}
						selectedIndex = 0;
					}
					if (items[selectedIndex] != null && (disabledItems == null || !skipDisabled || !disabledItems[selectedIndex])) {
						break loop;
					}
				}
			}
		}
		// Either confirm key returns the selection.
		if ((keys & 0x20) != 0 || (keys & 0x10) != 0) {
			return selectedIndex;
		}
		// The blink only advances on calls that do not confirm.
		advanceBlink(time);
		return -1;
	}

	/**
	 * Like setList, but items after splitIndex are painted in the alternate color. Icons,
	 * disabledItems, cursorIcon and skipDisabled are left as they were, and moveSelection still
	 * reads disabledItems and skipDisabled in normal mode.
	 */
	public static void setSplitList(String[] items, int listX, int listY, int listWidth, int listHeight, int listFlags, Font listFont, int normalR, int normalG, int normalB, int altR, int altG, int altB, int itemAnchor, boolean aboveBar, int splitIndex) {
		if (aboveBar) {
			listHeight -= GameScreen.barHeight();
		}
		ListView.items = items;
		ListView.listX = listX;
		ListView.listY = listY;
		ListView.listWidth = listWidth;
		ListView.listHeight = listHeight;
		ListView.listFlags = listFlags;
		ListView.listFont = listFont;
		ListView.normalR = normalR;
		ListView.normalG = normalG;
		ListView.normalB = normalB;
		ListView.altR = altR;
		ListView.altG = altG;
		ListView.altB = altB;
		ListView.itemAnchor = itemAnchor;
		ListView.splitIndex = splitIndex;

		ListView.selectedIndex = 0;
		while (true) {
			if (ListView.items[ListView.selectedIndex] != null) {
				break;
			} else {
				++ListView.selectedIndex;
			}
		}
		if ((ListView.listFlags & 2) == 0) {
			// Count the total number of non-null items.
			int count = 0;
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					count++;
				}
			}
			// Determine the centered scrolling offset according to the list height
			// and the number of list items.
			final int lineHeight = getListLineHeight();
			ListView.listScrollOffset = (ListView.listHeight - (lineHeight * count)) >> 1;
			if (ListView.listScrollOffset < 0) {
				ListView.listScrollOffset = 0;
			}
			// Determine the list scrolling limit.
			ListView.listScrollLimit = (-(count) * lineHeight) + ListView.listHeight;
		}
		markedIndex = -1;
	}

	/**
	 * Items after splitIndex always use the alternate color, so neither focus nor marked color
	 * shows on them. Disabled colors and icons are not used here.
	 */
	public static void paintSplitList(Graphics g) {
		// Flag 2 selects the split (one item at a time) list.
		final boolean s = ((listFlags & 2) != 0);
		// Save the current clip bounds.
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		// The clip reaches 40 pixels above listY, so text drawn there is not cut.
		g.setClip(listX, listY - 40, listWidth, listHeight + 40);
		final boolean centered = ((listFlags & 1) != 0);

		// Draw ~optional~ split list.
		if (s) {
			// Retrieve the currently selected item.
			final String item = items[selectedIndex];
			// Save the string width.
			final int itemWidth = GameUtils.getStringWidth(listFont, item);
			int itemX = 0;
			final int arrowsY = listY + (getListLineHeight() - arrowSize);
			int previousX;
			int nextX;
			// Determine whether to center the list.
			if (centered) {
				itemX = listX + (listWidth / 2);
				// Split mode draws the selected item in the normal color, not the focus color, and
				// switches to the alternate color past splitIndex.
				if (selectedIndex <= splitIndex) {
					GameUtils.drawCenteredTextAt(g, item, itemX, listY, normalR, normalG, normalB, itemAnchor);
				} else {
					GameUtils.drawCenteredTextAt(g, item, itemX, listY, altR, altG, altB, itemAnchor);
				}
				itemX = listX + ((listWidth - itemWidth) >> 1);
				previousX = itemX - (arrowSize + arrowMargin);
				nextX = itemX + itemWidth + arrowMargin;
			} else {
				itemX = listX + arrowSize + arrowMargin;
				if (selectedIndex <= splitIndex) {
					GameUtils.drawOutlinedText(g, item, itemX, listY, normalR, normalG, normalB, itemAnchor);
				} else {
					GameUtils.drawOutlinedText(g, item, itemX, listY, altR, altG, altB, itemAnchor);
				}
				itemX = listX;
				previousX = itemX;
				nextX = itemX + itemWidth + (arrowMargin << 1) + arrowSize;
			}
			// Draw scroll arrows only if the blink is on.
			if (blinkOn) {
				// Determine whether to draw arrows.
				boolean next = false;
				boolean previous = false;
				// Identifying the previous item is achieved by decreasing the selected index until
				// running into another list item or the beginning.
				for (int i = selectedIndex; i > 0;) {
					if (--i >= 0 && items[i] != null) {
						previous = true;
						break;
					}
				}
				// Identifying the next item is similar except for increasing.
				for (int i = selectedIndex; i < items.length - 1;) {
					if (++i <= items.length - 1 && items[i] != null) {
						next = true;
						break;
					}
				}
				// Draw the arrows if necessary.
				if (previous) {
					GameUtils.setGraphicsRgb(g, arrowFillR, arrowFillG, arrowFillB);
					drawArrow(g, previousX, arrowsY, arrowSize, 2);
					GameUtils.setGraphicsRgb(g, arrowEdgeR, arrowEdgeG, arrowEdgeB);
					drawArrow(g, previousX + 1, arrowsY, arrowSize - 2, 2);
				}
				if (next) {
					GameUtils.setGraphicsRgb(g, arrowFillR, arrowFillG, arrowFillB);
					drawArrow(g, nextX + arrowSize, arrowsY, arrowSize, 3);
					GameUtils.setGraphicsRgb(g, arrowEdgeR, arrowEdgeG, arrowEdgeB);
					drawArrow(g, (nextX + arrowSize) - 1, arrowsY, arrowSize - 2, 3);
				}
			}
		}
		// Draw list.
		else {
			int lineY = listY + listScrollOffset;
			int i = 0;
			final int itemCount = items.length;
			final int lineHeight = getListLineHeight();
			// Set the list font.
			g.setFont(listFont);
			// Store the direction of scrolling.
			int direction = 0;
			while (true) {
				// Draw each list item.
				if (i < itemCount) {
					// Skip null items.
					final String item;
					if ((item = items[i]) != null) {
						// Retrieve the color of the line.
						int rgbR, rgbG, rgbB;
						if (i == selectedIndex) {
							rgbR = focusR;
							rgbG = focusG;
							rgbB = focusB;
							// Determine whether the selected item is out of visibility.
							if (lineY < listY) {
								direction = 1;
							} else if (lineY >= listY + listHeight - lineHeight) {
								direction = 2;
							}
						} else if (i == markedIndex) {
							rgbR = markedR;
							rgbG = markedG;
							rgbB = markedB;
						} else {
							rgbR = normalR;
							rgbG = normalG;
							rgbB = normalB;
						}

						// Draw the line with line centering or not.
						if (centered) {
							// The X position should be positioned at the center of the list.
							if (i <= splitIndex) {
								GameUtils.drawCenteredTextAt(g, item, listX + (listWidth / 2), lineY, rgbR, rgbG, rgbB, itemAnchor);
							} else {
								GameUtils.drawCenteredTextAt(g, item, listX + (listWidth / 2), lineY, altR, altG, altB, itemAnchor);
							}
						} else {
							if (i <= splitIndex) {
								GameUtils.drawOutlinedText(g, item, listX, lineY, rgbR, rgbG, rgbB, itemAnchor);
							} else {
								GameUtils.drawOutlinedText(g, item, listX, lineY, altR, altG, altB, itemAnchor);
							}
						}
						// Advance to the next line.
						lineY += lineHeight;
					}
					// Advance to the next item.
					++i;
					continue;
				} else {
					break;
				}
			}
			// Determine the force to apply when the list is out of view.
			final int listScrollingForce = (lineHeight >> 1) > 0 ? (lineHeight >> 1) : 1;
			// Scroll the list according to the value of the direction.
			switch (direction) {
				case 0:
					// The list is within visibility and thus stays put.
					break;
				case 1:
					// The list is not fully in view in the upwards direction.
					listScrollOffset += listScrollingForce;
					break;
				case 2:
					// The list is not fully in view in the downwards direction.
					listScrollOffset -= listScrollingForce;
					break;
				default:
					break;
			}
			final int arrowsX = listX + listWidth - arrowSize - 1;
			// Draw the up arrow.
			if (listScrollOffset < 0 && blinkOn) {

				final int arrowsY = listY + 1;
				GameUtils.setGraphicsRgb(g, arrowFillR, arrowFillG, arrowFillB);
				drawArrow(g, arrowsX, arrowsY, arrowSize, 0);
				GameUtils.setGraphicsRgb(g, arrowEdgeR, arrowEdgeG, arrowEdgeB);
				drawArrow(g, arrowsX, arrowsY + 1, arrowSize - 2, 0);
			}
			// Draw the down arrow.
			if (listScrollOffset > listScrollLimit && !blinkOn) {
				final int arrowsY = listY + listHeight - 2;
				GameUtils.setGraphicsRgb(g, arrowFillR, arrowFillG, arrowFillB);
				drawArrow(g, arrowsX, arrowsY, arrowSize, 1);
				GameUtils.setGraphicsRgb(g, arrowEdgeR, arrowEdgeG, arrowEdgeB);
				drawArrow(g, arrowsX, arrowsY - 1, arrowSize - 2, 1);
			}
		}
		// Restore the previous clip bounds.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Takes effect at the next paint. Items at indexes above it use the alternate color.
	 */
	public static void setSplitIndex(int index) {
		splitIndex = index;
	}
}
