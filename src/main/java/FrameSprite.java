import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds clip rectangles, frame layouts and animation timing read from a stream, plus an optional
 * palette-coded pixel block for direct drawing.
 */
public class FrameSprite {

	/**
	 * Shared across all sprites; drawFrame reads sprites[0] and sprites[2] and images 0 to 2, so
	 * these must be filled before drawing.
	 */
	public static FrameSprite[] sprites = null;
	public static Image[] images = null;

	static int majorVersion = 1; // versions - default=1
	static int minorVersion = 0;

	public static boolean altMapping = false;
	// animation data
	byte[] animLengths;
	byte[][] animFrames;
	// packed pixel indices
	byte[] pixelIndices;
	// clip and frame data
	short baseIndex;
	short[] rects;
	short[][] frameParts;
	// gli specific
	int flags;
	int width;
	int height;
	int frameCount; // frame counts
	int shift;
	int mask;
	short[][] paletteRows; // palette colours
	short[][][] frameCache; // expanded palette lookup per palette

	private static short[] pixelBuffer; // buffer to store latest pixel block
	short[][] currentCache; // expanded lookup of the current palette
	int[] frameOffsets; // frame starting points
	int dataSize;
	int currentPalette;
	// my animation specific stuff
	short tickCount = 0; // lowers animation speed
	short currentAnim = 0; // cache for last animation index
	short currentFrame = 0; // cache for last frame index
	short lastFrame = 0; // cache last frame
	boolean loop = false; // is looping

	// sets major and minor version
	public static void setVersion(int ver) {
		// major first
		majorVersion = ver / 10;
		// A version of 23 gives major 2 and minor 3; minor selects clip remapping in drawFrame.
		minorVersion = ver % 10;

		// update sprites[0] palette
		sprites[0].selectPalette(majorVersion);

		// decode the pixels of frame 0
		sprites[0].decodePixels(0, 33228);
	}

	/**
	 * Returns the number of bytes read so the caller can track its position in a shared stream.
	 */
	public int readFrameData(DataInputStream dis) throws Exception {

		int byteCount = 0;
		int i, k;

		// image resource index; minus 264 gives the index into images
		baseIndex = (short) dis.readUnsignedShort();
		byteCount += 2;

		// number of clip rectangles
		int count = dis.readUnsignedByte();
		byteCount += 1;

		// clip rectangles
		rects = new short[count * 4];

		for (i = 0; i < count; i++) {
			rects[4 * i] = (short) dis.readUnsignedByte();
			byteCount += 1;
			rects[4 * i + 1] = (short) dis.readUnsignedByte();
			byteCount += 1;
			rects[4 * i + 2] = (short) dis.readUnsignedByte();
			byteCount += 1;
			rects[4 * i + 3] = (short) dis.readUnsignedByte();
			byteCount += 1;
		}

		// number of frames
		count = dis.readUnsignedShort();
		byteCount += 2;
		// Each frame record starts with three bytes; only the third, the part count, is used, and
		// each part is four shorts.
		frameParts = new short[count][];

		for (i = 0; i < count; i++) {
			dis.readUnsignedByte();
			byteCount++;
			dis.readUnsignedByte();
			byteCount++;
			int m = dis.readUnsignedByte();
			byteCount++;
			frameParts[i] = new short[m * 4];

			for (k = 0; k < frameParts[i].length; k++) {
				frameParts[i][k] = (short) dis.readUnsignedShort();
				byteCount += 2;
			}
		}

		// number of animations
		count = dis.readUnsignedShort();
		byteCount += 2;
		// number of frames in each animation
		animLengths = new byte[count];
		animFrames = new byte[count][];

		for (i = 0; i < count; i++) {
			dis.readUnsignedByte(); // garbage
			byteCount++;
			int m = dis.readUnsignedByte(); // part count
			byteCount++;

			// cache the frame count for later retrieval
			animLengths[i] = (byte) m;

			// grab the frame data, two bytes per frame
			animFrames[i] = new byte[m * 2];
			// Two bytes per part: the 9-bit frame index and, in the upper 7 bits of the second
			// byte, the frame's duration in ticks.
			dis.readFully(animFrames[i], 0, m * 2);
			byteCount += m * 2;
		}

		return byteCount;
	}

	// returns number of animation frames in an animation specified
	// by a specific index
	public int getAnimLength(int index) {
		// Stored as a byte and read back unsigned, 0..255.
		return animLengths[index] & 0xff;
	}

	// returns how many ticks a specific frame lasts
	public int getFrameTicks(int anim, int animFrame) {
		if (anim < 0 || anim >= animLengths.length) {
			return -1;
		}

		if (animFrame < 0 || animFrame >= getAnimLength(anim)) {
			return -1;
		}

		// the upper 7 bits of the second byte in the 2-byte pair
		// hold the value.
		return (animFrames[anim][(animFrame << 1) + 1] & 0xFF) >> 1;
	}

	// returns the frame index, which is the index in frameParts
	// containing the specific portion of the image.
	public int getFrameIndex(int anim, int animFrame) {
		if (anim < 0 || anim >= animLengths.length)
			return -1;
		if (animFrame < 0 || animFrame >= getAnimLength(anim))
			return -1;
		// just return values from the animFrames array.
		// because the data is signed, have to convert back to unsigned ints,
		// which is easy if binary anded w/ 0xFF.

		// convert the first value to a 9-bit integer
		return ((animFrames[anim][animFrame << 1] & 0xFF) + ((animFrames[anim][(animFrame << 1) + 1] & 1) << 8));
	}

	// draw a specific frame with
	// respect to x, y
	public void drawFrame(Graphics g, int frame, int x, int y) {
		// Resource indices start at 264, so index 264 maps to images[0].
		int imageIndex = baseIndex - 264;

		int mapOffsetX = 0;
		int mapOffsetY = 0;
		int mappedClip;

		short frameArray[] = frameParts[frame];
		int imageWidth = images[imageIndex].getWidth();
		int imageHeight = images[imageIndex].getHeight();

		// loop through the dataset, stepping in groups of 4 because
		// 4 consecutive shorts define one part in the animation.
		for (int j = 0; j < frameArray.length; j += 4) {
			int imageSlot = baseIndex - 264;
			// Each clip owns four entries in rects, so the clip number times 4 gives its offset.
			int rectOffset = ((frameArray[j] & 0xFFFF) << 2);
			mappedClip = -1;
			int dataX = frameArray[j + 2];
			int dataY = frameArray[j + 3];
			int clipIndex = rectOffset / 4;

			// alternate clip mapping for animation 22
			if (currentAnim == 22 && altMapping) {
				if (clipIndex == 234)
					clipIndex = 139;
				if (clipIndex == 239)
					clipIndex = 236;

				// reset rectOffset
				rectOffset = clipIndex * 4;
			}

			// for non-zero minor versions some clips of image 2 are
			// replaced by clips of images[0], located through sprites[2]
			if (imageSlot == 2 && minorVersion != 0) {
				// map may be specified
				mapOffsetX = 0;
				mapOffsetY = 0;

				// A mapped index means the clip comes from sprites[2] clip rects and images[0]
				// instead of this sprite's own image.
				if (clipIndex < 10)
					mappedClip = clipIndex; // just use exact value
				else if (clipIndex == 155)
					mappedClip = 10;
				else if (clipIndex > 87 && clipIndex < 90)
					mappedClip = clipIndex - 77;
				else if (clipIndex > 94 && clipIndex < 99)
					mappedClip = clipIndex - 82;
				else if (clipIndex == 156)
					mappedClip = 17;
				else if (clipIndex == 150)
					mappedClip = 18;
				else if (clipIndex == 152)
					mappedClip = 19;
				else if (clipIndex == 149)
					mappedClip = 20;
				else if (clipIndex == 151)
					mappedClip = 21;

				// these clips are drawn with an offset
				else if (clipIndex == 127) {
					mappedClip = 22;
					mapOffsetX = 16;
					mapOffsetY = 0;
				} else if (clipIndex == 130) {
					mappedClip = 23;
					mapOffsetX = 12;
					mapOffsetY = 0;
				} else if (clipIndex == 129) {
					mappedClip = 24;
					mapOffsetX = 14;
					mapOffsetY = 0;
				} else if (clipIndex == 131) {
					mappedClip = 25;
					mapOffsetX = 13;
					mapOffsetY = 2;
				} else if (clipIndex == 128) {
					mappedClip = 26;
					mapOffsetX = 16;
					mapOffsetY = 0;
				}

				// minor version 4 uses the mapped index as it is,
				// the others are 27 further on
				if (minorVersion != 4 && mappedClip != -1) {
					mappedClip = 27 + mappedClip;
				}
			}

			// drawing of the clip from this sprite's own image
			if (mappedClip == -1 || (mappedClip != -1 && rectOffset > 504 && rectOffset < 528)) {
				// Clip numbers between 504 and 528 (clips 127 to 131) are drawn from both sources,
				// so both blocks below run for them.
				int clipX = rects[rectOffset] & 0xFFFF;
				int clipY = rects[rectOffset + 1] & 0xFFFF;
				int clipWidth = rects[rectOffset + 2] & 0xFFFF;
				int clipHeight = rects[rectOffset + 3] & 0xFFFF;

				// clips at y >= 141 are drawn from images[2]
				if (imageSlot == 2) {
					if (clipY >= 141) {
						clipY -= 141;
						imageSlot++;
					}
				}
				int drawX = x + dataX;
				int drawY = y + dataY;
				g.setClip(drawX, drawY, clipWidth, clipHeight);
				g.clipRect(drawX, drawY, clipWidth, clipHeight);
				if (imageSlot == 2) {
					// Image 2 is drawn from the decoded pixel block, so decodePixels must have
					// filled pixelBuffer first.
					sprites[0].drawPixelBlock(drawX, drawY, clipX, clipY, clipWidth, clipHeight, g);

				} else if (imageSlot == 3) {
					// Clips at y of 141 or more had 141 removed above and are drawn from
					// images[2].
					g.drawImage(images[2], drawX - clipX, drawY - clipY, Graphics.TOP | Graphics.LEFT);

				} else {
					g.drawImage(images[imageSlot], drawX - clipX, drawY - clipY, Graphics.TOP | Graphics.LEFT);
				}
			}

			// drawing of the mapped clip
			if (imageSlot == 2 && mappedClip != -1) {
				int mapX, mapY, mapWidth, mapHeight;
				// clip rectangle from sprites[2]
				mapX = sprites[2].rects[mappedClip * 4] & 0xFFFF;
				mapY = sprites[2].rects[mappedClip * 4 + 1] & 0xFFFF;
				mapWidth = sprites[2].rects[mappedClip * 4 + 2] & 0xFFFF;
				mapHeight = sprites[2].rects[mappedClip * 4 + 3] & 0xFFFF;

				int mappedX = x + dataX + mapOffsetX;
				int mappedY = y + dataY + mapOffsetY;
				g.setClip(mappedX, mappedY, mapWidth, mapHeight);
				g.clipRect(mappedX, mappedY, mapWidth, mapHeight);
				g.drawImage(images[0], mappedX - mapX, mappedY - mapY, Graphics.TOP | Graphics.LEFT);
			}
		}

		// must be reset!
		g.setClip(0, 0, 176, 208);
	}

	// set animation
	public void setAnimation(short newAnim, boolean newLoop) {
		// store the animation and frame
		this.currentAnim = newAnim;
		this.currentFrame = 0;
		this.loop = newLoop;

		// cache the last frame of the animation for re-use later
		this.lastFrame = (short) (getAnimLength(this.currentAnim) - 1);
		tickCount = 0;
	}

	// advance the animation, return TRUE if the end of the animation was
	// passed, otherwise the loop flag
	public boolean playAnimation(Graphics g, int x, int y) {
		// draw
		drawFrame(g, getFrameIndex(currentAnim, currentFrame), x, y);
		tickCount++;

		// Each frame stays for as many ticks as its stored width.
		if (tickCount >= getFrameTicks(currentAnim, currentFrame)) {
			currentFrame++;
			tickCount = 0;

			// if currentFrame is greater than last frame, either reset or keep
			// last frame
			if (currentFrame > lastFrame) {
				// A non-looping animation holds its last frame and returns true every time it
				// passes the end again.
				currentFrame = (loop) ? 0 : lastFrame;

				// return true since the end of the animation was reached
				return true;
			}
		}

		return loop;
	}

	void loadResource(String resource) {
		try {
			DataInputStream dStream = new DataInputStream(getClass().getResourceAsStream(resource));
			flags = dStream.readInt();
			readPalettes(dStream);
			// When flag 0x10 is set, the frame count read by readPalettes decides how many offsets
			// follow.
			if ((flags & 0x10) != 0) // 8bit frame
			{
				System.out.println("loading 8bit frame");
				frameOffsets = new int[frameCount];
				for (int i = 0; i < frameCount; i++)
					frameOffsets[i] = dStream.readInt();
			}
			selectPalette(0);
			dStream.close();
			dStream = null;
		} catch (Exception e) {
			System.out.println(e + ": Error while loading gli");
		}
	}

	private void readPalettes(DataInputStream stream) throws Exception {
		try {
			// Size bytes are read only when none of the bits in 0x40A00 are set.
			if ((flags & 0x40A00) == 0) {
				width = stream.read() & 0xff;
				height = stream.read() & 0xff;
				frameCount = stream.read() & 0xff;
			}
			if ((flags & 0x18) != 0) // run length shift present
				shift = stream.read() & 0xff;
			dataSize = stream.readInt(); // pixel data size
			// The low shift bits select the colour index and the higher bits hold a run length;
			// for example shift 4 gives mask 0x0F.
			mask = 0xff >> (8 - shift);
			paletteRows = new short[stream.read() & 0xff][]; // row count
			int colorCount = stream.read() & 0xff; // column count
			for (int i = 0; i < paletteRows.length; i++) {
				paletteRows[i] = new short[colorCount];
				for (int j = 0; j < colorCount; j++)
					paletteRows[i][j] = (short) stream.readUnsignedShort();
			}
			frameCache = new short[paletteRows.length][][];
			selectPalette(0);
			if ((flags & 0x4) == 0) // pixel indices stored in this resource
			{
				pixelIndices = new byte[dataSize];
				for (int i = 0; i < dataSize; i++)
					pixelIndices[i] = stream.readByte();
			}
		} catch (Exception e) {
			System.out.println(e + ": Error while loading image");
			throw e;
		}
		stream = null;
		System.gc();
	}

	public void selectPalette(int newPaletteNumber) {
		// A palette number past the last row is ignored and keeps the current palette.
		if (newPaletteNumber >= paletteRows.length)
			return;

		// cache the index
		this.currentPalette = newPaletteNumber;

		// set the row
		if (frameCache[newPaletteNumber] == null) {
			frameCache[newPaletteNumber] = new short[paletteRows[newPaletteNumber].length][];
			for (int i = 0; i < frameCache[newPaletteNumber].length; i++) {
				// Every row holds as many copies of its colour as the longest run, so a run can be
				// copied with a single arraycopy.
				frameCache[newPaletteNumber][i] = new short[(255 >> shift) + 1];
				for (int j = 0; j <= (255 >> shift); j++)
					frameCache[newPaletteNumber][i][j] = paletteRows[newPaletteNumber][i];
			}
		}
		currentCache = frameCache[newPaletteNumber];
	}

	public void decodePixels(int frameNumber, int pixelCount) {
		int i = 0, runLength;
		pixelBuffer = new short[pixelCount];

		short[] paletteRow = paletteRows[currentPalette]; // cache the palette

		int offset = frameOffsets[frameNumber];
		while (i < pixelCount) {
			// A non-zero run length n writes n+1 pixels of one colour.
			runLength = (pixelIndices[offset] & 0xFF) >> shift;
			if (runLength == 0) // no compression
				pixelBuffer[i++] = paletteRow[pixelIndices[offset++] & mask];
			else {
				// A run may pass pixelCount and overrun pixelBuffer, so the data must end exactly on
				// pixelCount.
				System.arraycopy(currentCache[pixelIndices[offset++] & mask], 0, pixelBuffer, i, ++runLength);
				i += runLength;
			}
		}
	}

	DirectGraphics directGraphics;

	// draw pixel block on the screen
	public void drawPixelBlock(int dstX, int dstY, int clipX, int clipY, int clipWidth, int clipHeight,
			Graphics graphics) {
		try {
			graphics.setClip(dstX, dstY, clipWidth, clipHeight);
			graphics.clipRect(dstX, dstY, clipWidth, clipHeight);
			directGraphics = DirectUtils.getDirectGraphics(graphics);
			// The source image is 234 pixels wide, so offsets are clipX plus clipY times 234.
			directGraphics.drawPixels(pixelBuffer, true, clipX + clipY * 234/* the width of the full image */, 234,
					dstX, dstY, clipWidth, clipHeight, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);

			graphics.setClip(0, 0, 176, 208);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("");
			System.out.println("error while draw test");
		}
	}

}
