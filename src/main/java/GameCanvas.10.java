import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable
{
	public int nextScreen;
	public int lastPick;
	public int mode = 0;
	Random random = new Random();
	MenuScreen textRenderer;
	HoleView boardView;
	Ball board;
	SkyBackground background;
	Menu actors;
	Ball2 cursor;
	PowerGauge ballLayer;
	public boolean gameOver = false;

	public boolean busy2;

	public boolean dirty = false;
	public int cursorPos = 0;
	public boolean isNewGame = false;
	boolean active = true;
	public int menuChoice = 0;
	public int[][] clubTable = new int[][]
	{
		{
			5,
			2,
			2,
			4
		},
		{
			2,
			5,
			3,
			5
		},
		{
			3,
			4,
			5,
			2
		},
		{
			4,
			3,
			4,
			3
		},
		{
			4,
			5,
			4,
			5
		}
	};

	public int[] deckOrder = new int[30];
	public int[] totals = new int[30];
	String[] labels = new String[10];
	boolean inserted = false;
	public int holeCount = 10;
	public byte savedHole = 1;
	public int[] groupIdx = new int[2];
public static boolean soundEnabled = false;
static Sound[] sfx = new Sound[6];
static int currentSfx = 0;
private Hashtable soundCache = new Hashtable();
private Sound currentSound = new Sound(0, 1L);
private int boardRow;
private int loadIndex;
private int introOffset;
private Image background2 = null;
private byte[][] mapData = new byte[36][]; //Split map.o into 36 parts.
boolean hidden = false;
public int inputDelay = 0;
public int lastKey = -1;
public int blinkTick = 0;
public boolean finished2 = false;
public String[] strings = null;

public void handlePointer(int px, int py)
{
}

void restartGame() {
	busy2 = false;
	handlePointerReset();
	lastPick = 201;
	board.loadMap();
	cursor.reset();
	cursor.prepareStroke();
	background.rebuild(true);
	ballLayer.reset();
	ballLayer.lastShot = 0;
	actors.reset();
	boardView.reset(true);
	board.resetHole();
	lastKey = 103;
	blinkTick=0;
	finished2 = false;
	nextScreen = 112;
	// Nothing is saved in mode 1 or when dirty. Otherwise gameOver is set for modes 3, 5 and 6 and
	// saved with the state.
	if(mode!=1 && !dirty){
		gameOver = (mode==3 || mode==6 || mode==5);
		saveState(gameOver);
	}
	
}

public void pauseMusic() {
	stopMusic();
}

public void playMusic(int pApInt, int pLoopInt) {
	if (soundEnabled&&!hidden) {
		try {
			// Music ids 0..7 are the soundCache keys stored at load as decimal strings.
			if (pApInt < 8 && pApInt >= 0) {
				if(currentSound.getState() != Sound.SOUND_PLAYING) {
					currentSound = (Sound) soundCache.get(pApInt+"");
					currentSound.play(pLoopInt);
				} else {
					currentSound.stop();
					currentSound = (Sound) soundCache.get(pApInt+"");
					currentSound.play(pLoopInt);
				}
			}
		} catch (Exception e) {
		}
	}
	
}

public void stopMusic() {
	if (soundEnabled) {
		try {		
			currentSound.stop();
		} catch (Exception e) {}
	}
	
}

private void updateMusic()
{
	if(!soundEnabled||hidden)
		return;
}

private byte[] resourceBytes;
private int resourceCount;
private int[][] gridCache;

// Reads a packed resource file: a "g0" signature, the total size, the chunk count and
// each chunk's size, followed by the chunk data.
private void loadResource(String pResName) {
	DataInputStream dis = null;
	int len;
	int i = 0;
	int j = 0;

	try {
		// The previous file's buffer is dropped before the next is allocated, so two never sit in
		// the heap together.
		resourceBytes = null; 
		System.gc();
		dis = new DataInputStream(getClass().getResourceAsStream(pResName));
		
		len = dis.read();
		if (len != 'g')
			GolfMIDlet.exit();

		len = dis.read();
		if (len != '0')
			GolfMIDlet.exit();

		resourceBytes = new byte[dis.readInt()];
		resourceCount = dis.readChar();

		// gridCache[i] holds {offset, size}, so sizes 100 and 50 give offsets 0 and 100. Sizes
		// come from readChar, which caps a chunk at 65535 bytes.
		gridCache = new int[resourceCount][2];
		for (i = 0; i < resourceCount; i++) {
			gridCache[i][0] = j;
			gridCache[i][1] = dis.readChar();
			j += gridCache[i][1];
		}

		for (i = 0; i < resourceBytes.length; i++) {
			resourceBytes[i] = (byte) (dis.read());
		}

	} catch (Exception localException) {
	} finally {
		try {
			if (dis != null)
				dis.close();
		} catch (Exception localException1) { 
		}
	}

	dis = null;
	
	System.gc();
}

private byte[] getResourceChunk(int pIndex) {

	byte[] arrayOfByte = null;

	// An index out of range yields null, and the loaders' exceptions on it are caught in
	// runLoadStep.
	if ((0 <= pIndex) && (pIndex < resourceCount)) {
		arrayOfByte = new byte[gridCache[pIndex][1]];
		System.arraycopy( resourceBytes, gridCache[pIndex][0], arrayOfByte, 0, arrayOfByte.length);
	}

	return arrayOfByte;
}

/**
 * Each call runs one step: 0 anim, 1 first frame, 2 map, 25 tiles, 3 saved state, 4 images, 5
 * effects, 7 music, 8 finish. The last step returns to 0 and sets nextScreen to 114. Stages 4, 5
 * and 7 load one chunk per call.
 */
private void runLoadStep(Graphics g)
{
	//Load graphic resources
	if(boardRow==4){
			System.gc();
			if(loadIndex==0){
				loadResource("png.o");
				
				FrameSprite.images = new Image[3];
				introOffset = 0;
			}
			
			try
			{
				byte abyte0[] = getResourceChunk(loadIndex);
				setImage(abyte0, loadIndex);
				boardView.loadImage(abyte0, loadIndex);
				board.loadImage(abyte0, loadIndex);
				textRenderer.loadImages(abyte0, loadIndex);
				ballLayer.loadImage(abyte0, loadIndex);
				background.loadImage(abyte0, loadIndex);
				cursor.loadBallImage(abyte0, loadIndex);
			}
			catch (Exception localException4)
			{
				System.out.println("img[" + loadIndex + "] err" + localException4);
			}
			loadIndex++;
			introOffset++;
			// 18, 6 and 8 must equal the chunk counts of png.o, wav.o and ott.o. sfx has 6 slots,
			// and playMusic accepts indexes below 8.
			if(loadIndex==18){
				loadIndex = 0;
				boardRow = 5;
				resourceBytes = null;
				System.gc();
				try
				{
					Thread.sleep(30L);
					Thread.yield();
				}
				catch (Exception localException3)
				{
				}
			}
			return;
	}else if(boardRow == 5){
		System.gc();
		if(loadIndex==0){
			loadResource("wav.o");
		}
		
		try
		{
			byte abyte0[] = getResourceChunk(loadIndex);
			sfx[loadIndex] = new Sound(abyte0, Sound.FORMAT_WAV);
			sfx[loadIndex].setGain(100);
		}
		catch (Exception localException4)
		{
			System.out.println("wav[" + loadIndex + "] err" + localException4);
		}
		loadIndex++;
		introOffset++;
		if(loadIndex==6){
			loadIndex = 0;
			boardRow = 7;
			resourceBytes = null;
			System.gc();
			try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception localException3)
			{
			}
		}
		return;
	}else if(boardRow == 7){
		//For music
		System.gc();
		if(loadIndex==0){
			loadResource("ott.o");
		}
		
		try
		{
			byte abyte0[] = getResourceChunk(loadIndex);
			currentSound = new Sound(abyte0, Sound.FORMAT_TONE);
			currentSound.setGain(150);
			soundCache.put(loadIndex+"", currentSound);
		}
		catch (Exception localException4)
		{
			System.out.println("ott[" + loadIndex + "] err" + localException4);
		}
		loadIndex++;
		introOffset++;
		if(loadIndex==8){
			loadIndex = 0;
			boardRow = 8;
			resourceBytes = null;
			System.gc();
			try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception localException3)
			{
			}
		}
		return;
	}else if(boardRow==0){
		//Load animation information.
			DataInputStream dataInputStream = null;
			int i1 = 0, b1 = 0;
			byte[] b;
			
			try {
				dataInputStream = new DataInputStream(getClass().getResourceAsStream("/anim.o"));
				
				// Read the header.
				b1 = dataInputStream.readUnsignedShort();
				
				i1 += 2;
				b = new byte[b1 * 4];
				dataInputStream.readFully(b, 0, b.length);
				
				int c1 = i1 + b.length;
				int c2 = 2 + b1 * 4;
				if(strings==null){
					readStringTable(dataInputStream);
				}

				if(c1 + readInt32(b, 0) != readInt32(b, 0) + c2)
					System.out.println("error string size");
				int frame = dataInputStream.readUnsignedShort();

				FrameSprite.frames = new FrameSprite[frame];
				
                for (int j = 0; j < frame; j++ )
					{
						// Each frame record is preceded by an unsigned short that is skipped.
						dataInputStream.readUnsignedShort();
						
						FrameSprite.frames[j] = new FrameSprite();
						FrameSprite.frames[j].readFrameData(dataInputStream);
					}

				dataInputStream.close();
			} catch (Exception localException) {
			}
			
		loadIndex=0;
		boardRow=1;
		System.gc();
		try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception localException3)
			{
			}
	}else if(boardRow==1){
		//Load the first frame's images from /P1.o.
		try{ 
			FrameSprite.frames[0].loadResource("/P1.o");
			FrameSprite.frames[0].selectPalette( holeCount );
			FrameSprite.frames[0].decodePixels( 0, 33228 );
		} catch(Exception e){
		}
		loadIndex=0;
		boardRow=2;
		System.gc();
		try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception localException3)
			{
			}
	}else if(boardRow == 2){
		//Load map information.
		try{
			loadMap();
		}catch(Exception e){
		}
		loadIndex=0;
		boardRow=25;
		System.gc();
		try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception localException3)
			{
			}
	}else if(boardRow == 25){
		try{
			loadTiles();
		}catch(Exception e){
		}
		loadIndex=0;
		boardRow=3;
		System.gc();
		try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception localException3)
			{
			}
	}else if(boardRow==3){
			loadState();
		loadIndex=0;
		boardRow=4;
		System.gc();
		try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception localException3)
			{
			}
	}else if(boardRow==8){

			background2 = null;
			resourceBytes = null;
			board.finishLoading();
			loadIndex=0;
			boardRow=0;
			System.gc();
			try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception localException3)
			{
			}
			inputDelay = 0;
			menuChoice = 2;
		nextScreen = 114;
	}
}


/**
 * The layout is an unsigned short count, count 4-byte offsets (skipped), then count UTF strings.
 * It returns the bytes counted, or 0 on failure, including a count of 0, where strings[0] is out
 * of range.
 */
public int readStringTable(DataInputStream s) {
	int i = 0;
	try{
		int ct = s.readUnsignedShort();
		i += 2;

		i += ct * 4;
		s.skip(ct*4);
		if(strings==null) strings = new String[ct];
		for (int ii =0; ii<ct; ii++) {
			strings[ii] = s.readUTF();
			i += 2 +strings[ii].length();
		}
		strings[0] = strings[0]+GolfMIDlet.instance.getAppProperty("MIDlet-Version");

		return i;
	}catch (Exception e){
	}
	return 0;
}

/**
 * This reads big-endian, like readIntAt.
 */
public static int readInt32(byte[] b, int p)
{
	return ((b[p] & 0xFF) << 24 | (b[(p + 1)] & 0xFF) << 16 | (b[(p + 2)] & 0xFF) << 8 | b[(p + 3)] & 0xFF);
}

public void playSound(int pWavKind, int pLoopInt) {
	try{
		if (soundEnabled&&!hidden) {
			if ((pWavKind < 0) || (pWavKind >= sfx.length)) return;
			// A still-playing effect is never cut off, and the new one is dropped instead.
			if (sfx[currentSfx] != null && sfx[currentSfx].getState() == Sound.SOUND_PLAYING) return;
			stopAllSounds();
			if (sfx[pWavKind] == null) return;
			sfx[pWavKind].play(pLoopInt);
			currentSfx = pWavKind;
		}
	}catch (Exception e)
	{
	}
}

public void stopAllSounds()
{
	try {
		for (int i = 0; i < sfx.length; i++) {
			if (sfx[i] != null && sfx[i].getState() == Sound.SOUND_PLAYING) {
				sfx[i].stop();
			}
		}
	} catch (Exception e) {}
}

static int animFrame2;
static byte [] lzInput;
static int    lzInputLen;
static long   lzRange;
static long   lzCode;
static int    lzEof;
static byte[] decoded;

static int nextLzByte()
{
	// Past the end it feeds 0xFF and sets lzEof instead of throwing.
	if( animFrame2 == lzInputLen )
	{
		lzEof = 1;
		return 0xFF;
	}

	return (int) lzInput[animFrame2++] & 0xFF;
}

static void initRangeDecoder( byte[] buf, int len )
{
	lzInput = buf; lzInputLen = len; animFrame2 = 0;
	lzEof = 0; lzCode = 0; lzRange = 0xFFFFFFFFL;
	// Five bytes are primed because an LZMA stream starts with a zero byte, leaving 32 significant
	// bits in code.
	for( int i = 0 ; i < 5 ; i++ ) lzCode = ( lzCode << 8 ) | nextLzByte();
}

private static short[] lzProbs;

static int decodeBit( int pI )
{
	int bit;
	// Probabilities are 11-bit, starting at 1024 out of 2048, and move 1/32 of the way toward each
	// decoded bit. The range is refilled by one byte whenever it drops below 2^24.
	long bound = ( lzRange >> 11 ) * lzProbs[ pI ];
	if( lzCode < bound )
	{
		bit = 0;
		lzRange = bound;
		lzProbs[ pI ] += ( 2048 - lzProbs[ pI ] ) >> 5;
		if( lzRange < 0x1000000 ) { lzCode = ( lzCode << 8 ) | nextLzByte(); lzRange <<= 8; }
	}
	else
	{
		bit = 1;
		lzRange -= bound;
		lzCode -= bound;
		lzProbs[ pI ] -= lzProbs[ pI ] >> 5;
		if( lzRange < 0x1000000 ) { lzCode = ( lzCode << 8 ) | nextLzByte(); lzRange <<= 8; }
	}
	return( bit );
}

static int decodeLiteral( int base, byte prev )
{
	int ctx = 1;

	do
	{
		// For a literal after a match, the byte at distance rep0 steers each bit's probabilities
		// until the first bit that differs, and the plain tree decodes the rest. ctx ends in
		// 256..511, so callers mask with 0xFF.
		int matchByte = ( (int)prev >> 7 ) & 1;
		prev <<= 1;
		int bit = decodeBit( base + ( ( 1 + matchByte ) << 8 ) + ctx );
		ctx = ( ctx << 1 ) | bit;
		if( matchByte != bit )
		{
			while( ctx < 256 )
			{
				bit = decodeBit( base + ctx );
				ctx = ( ctx << 1 ) | bit;
			}
			break;
		}
	}
	while( ctx < 256 );

	return( ctx );
}

static int decodeBitTree( int base )
{
	int ctx = 1;
	do
	{
		ctx = ( ctx << 1 ) | decodeBit( base + ctx );
	} while( ctx < 256 );
	return( ctx );
}

static int decodeBitTreeBits( int base, int bits )
{
	int ctx = 1;
	for( int i = bits ; i > 0 ; i-- )
	{
		ctx = ( ctx << 1 ) + decodeBit( base + ctx );
	}
	return( ctx - ( 1 << bits ) );
}

/**
 * Lengths 0-7 and 8-15 take 3 bits per posState, and 16-271 take 8 bits. The caller adds 2, giving
 * 2..273.
 */
static int decodeLength( int base, int posState )
{
	if( decodeBit( base + 0 ) == 0 )
	{
		return( decodeBitTreeBits( base + 2 + ( posState << 3 ), 3 ) );
	}
	if( decodeBit( base + 1 ) == 0 )
	{
		return( 8 + decodeBitTreeBits( base + 2 + 128 + ( posState << 3 ), 3 ) );
	}
	return( 16 + decodeBitTreeBits( base + 2 + 256, 8 ) );
}

/**
 * Bits arrive least significant first, unlike decodeBitTreeBits.
 */
static int decodeReverseBits( int base, int bits )
{
	int ctx = 1, bitVal, dec = 0;
	for( int i = 0 ; i < bits ; i++ )
	{
		bitVal = decodeBit( base + ctx );
		ctx += ctx + bitVal;
		dec |= bitVal << i;
	}
	return( dec );
}

/**
 * These are equal-probability bits with no model, used for the middle bits of large distances.
 */
static int decodeDirectBits( int bits )
{
	long range = lzRange, code = lzCode;
	int  res = 0;

	for( int i = bits ; i > 0 ; i-- )
	{
		range >>= 1;
		res <<= 1;
		if( code >= range )
		{
			code -= range;
			res |= 1;
		}
		if( range < 0x1000000 ) { range <<= 8; code = ( code << 8 ) | nextLzByte(); }
	}

	lzRange = range;
	lzCode = code;
	return( res );
}

static void decompressLzma( int probBytes, int lc, int lp, int pb, byte[]inData, int unpackSize )
{
	int length = inData.length;

	// Indexes below 1846 hold the match, rep, distance and length models, and each literal context
	// adds 768. For lc=3, lp=0 that is 1846 + 6144 = 7990 shorts.
	int numProbs = 1846 + ( 768 << (lc + lp) );
	int state = 0, i;
	int lastDecByte = 0;
	int nowPos = 0;
	boolean previousIsMatch = false;
	int rep0 = 1, rep1 = 1, rep2 = 1, rep3 = 1;
	int numBits, len, posState, posStateMask = (1<<pb)-1, litPosMask = (1<<lp)-1;

	// decompress passes exactly numProbs*2, so this returns only when lzProbs is sized too small,
	// leaving decoded untouched.
	if( probBytes < numProbs*2 )
	{
		return;
	}

	for( i = 0 ; i < numProbs ; i++ ) lzProbs[i] = 1024;

	initRangeDecoder( inData, length );

	while( nowPos < unpackSize )
	{
		posState = nowPos & posStateMask;
		if( decodeBit( 0 + ( state << 4 ) + posState ) == 0 )
		{
			int probIdx = 1846 + 768 * ( ( ( nowPos & litPosMask ) << lc ) + ( (lastDecByte & 0xFF) >> (8 - lc) ) );
			// States 0-6 mean the last symbol was a literal, and this update keeps them there,
			// which the state < 7 tests rely on.
			if( state < 4 ) state = 0; else if( state < 10 ) state -= 3; else state -= 6;
			if( previousIsMatch )
			{
				lastDecByte = decodeLiteral( probIdx, decoded[ nowPos - rep0 ] ) & 0xFF;
				previousIsMatch = false;
			}
			else
			{
				lastDecByte = decodeBitTree( probIdx ) & 0xFF;
			}
			decoded[ nowPos++ ] = (byte) lastDecByte;
			continue;
		}

		previousIsMatch = true;

		// The offsets follow the standard LZMA layout: 192 isRep, 204 isRepG0, 216 and 228 pick
		// rep1..rep3, 240 short rep, 818 match lengths, 1332 rep lengths, 432 slots, and 688 and
		// 802 distance bits.
		if( decodeBit( 192 + state ) == 1 )
		{
			if( decodeBit( 204 + state ) == 0 )
			{
				// Single byte repeated from the last distance.
				if( decodeBit( 240 + ( state << 4 ) + posState ) == 0 )
				{
					state = state < 7 ? 9 : 11;
					lastDecByte = decoded[ nowPos - rep0 ] & 0xFF;
					decoded[ nowPos++ ] = (byte) lastDecByte;
					continue;
				}
			}
			else
			{
				int distance;
				if( decodeBit( 216 + state ) == 0 )
				{
					distance = rep1;
				}
				else
				{
					if( decodeBit( 228 + state ) == 0 )
					{
						distance = rep2;
					}
					else
					{
						distance = rep3;
						rep3 = rep2;
					}
					rep2 = rep1;
				}
				rep1 = rep0;
				rep0 = distance;
			}
			len = decodeLength( 1332, posState );
			state = state < 7 ? 8 : 11;
		}
		else
		{
			rep3 = rep2;
			rep2 = rep1;
			rep1 = rep0;

			state = state < 7 ? 7 : 10;
			len = decodeLength( 818, posState );
			// The slot model is chosen by length, capped at 3. Slots 0-3 are the distance itself;
			// a higher slot gives base plus extra bits. For slot 9, numBits is 3 and base is 24,
			// covering 24..31, and the distance is stored plus one.
			int posSlot = decodeBitTreeBits( 432 + ( ( len < 4 ? len : 3 ) << 6 ), 6 );
			if( posSlot >= 4 )
			{
				numBits = (posSlot >> 1) - 1;
				int base = (2 | (posSlot & 1)) << numBits;
				if( posSlot < 14 ) rep0 = base + decodeReverseBits( 688 + base - posSlot - 1, numBits );
				else rep0 = base + ( decodeDirectBits( numBits - 4 ) << 4 ) + decodeReverseBits( 802, 4 );
			}
			else
			{
				rep0 = posSlot;
			}
			rep0++;
		}

		len += 2;
		do
		{
			// This needs rep0 <= nowPos, or ArrayIndexOutOfBoundsException is thrown. The copy
			// stops at unpackSize even if len is not used up.
			lastDecByte = decoded[ nowPos - rep0 ] & 0xFF;
			decoded[ nowPos++ ] = (byte) lastDecByte;
		}
		while( --len > 0 && nowPos < unpackSize );
	}
}

// Decodes LZMA data with a 13-byte header (properties byte, then output size) into decoded.
public static void decompress(byte[] inData)
throws Exception
{
	byte[] props = new byte[13], data = new byte[inData.length - 13];

	System.arraycopy( inData, 0, props, 0, 13 );
	System.arraycopy( inData, 13, data, 0, data.length );

	int[] lzmaProps = new int[5];
	int i;

	for( i = 0 ; i < 5 ; i++ ) lzmaProps[i] = (int) props[i] & 0xFF;

	int outsize = 0;
	// Bytes 1-4 are the dictionary size, which is not needed here because output goes to one whole
	// buffer. Bytes 5-8 give the output size little-endian, so 10 27 00 00 means 10000, and the
	// high bytes 9-12 are ignored.
	for( i = 0 ; i < 4 ; i++ ) outsize += (int) (props[i+5] & 0xFF) << (i << 3);

	i = lzmaProps[0];
	int pb = 0, lp = 0, lc = 0;
	// The properties byte is (pb*5 + lp)*9 + lc. For 93, pb=2 leaves 3, so lp=0 and lc=3.
	while( i >= 9*5 ) { i -= 9*5; pb++; }
	while( i >= 9   ) { i -= 9;   lp++; }
	lc = i;

	int numProbs = 1846 + ( 768 << (lc + lp) );
	// Decoder state and output are static, so only one decompression may run at a time, and
	// callers take decoded and clear it.
	decoded = new byte[ outsize ];
	lzProbs = new short[ numProbs ];

	decompressLzma( numProbs*2, lc, lp, pb, data, outsize );
	lzProbs = null; lzInput = null; data = null; props = null; inData = null;
	System.gc();
}

static int       mapCount = 0;
static byte[]    mapOffsets;

/**
 * The header is an unsigned short count followed by count big-endian ints, each giving a chunk's
 * end offset after the table. With ends 120 and 300, chunk 1 starts at 120 and is 180 bytes long.
 * The table stays in mapOffsets for getChunkSize.
 */
DataInputStream openChunkStream(String pFile, int pIndex) throws Exception
{
	// The path starts with '/', so looking it up through String's class still resolves from the
	// jar root.
	DataInputStream dis = new DataInputStream(pFile.getClass().getResourceAsStream(pFile));

	mapCount = dis.readUnsignedShort();
	mapOffsets = new byte[mapCount * 4];
	dis.readFully(mapOffsets, 0, mapCount * 4);

	int skip = 0;
	if (pIndex > 0)
		skip = readIntAt(mapOffsets, (pIndex - 1) * 4); /* Skip to the chunk. */
	dis.skip(skip);

	return dis;
}

static final int readIntAt(byte[] pData, int pPos)
{
	return (((pData[ pPos ] & 0xFF) << 24) + ((pData[pPos + 1] & 0xFF) << 16) + ((pData[pPos + 2] & 0xFF) << 8) + (pData[pPos + 3] & 0xFF));
}

/**
 * This is valid only while mapOffsets holds the table of the file opened last.
 */
int getChunkSize(int pIndex)
{
	int skip = 0;
	if(pIndex > 0) skip = readIntAt(mapOffsets, (pIndex - 1) * 4);

	return readIntAt(mapOffsets, pIndex * 4) -  skip;
}

void loadMap() throws Exception
{
	DataInputStream dis = openChunkStream("/map.o",0);

	// Chunks are read in order from the current stream position, so the 36 slots of mapData must
	// match the count in map.o.
	for(int i = 0; i < mapData.length; i++)
	{
		int len = getChunkSize(i);
		mapData[i] = new byte[len];
		dis.readFully(mapData[i]);
	}
	dis.close();

	dis = null;
	mapOffsets = null;
	System.gc();
}

// Returns the decompressed map chunk.
byte[] decompressMapTile(int pNum) throws Exception
{
	decompress( mapData[ pNum ] );
	// Dropping the static reference lets the buffer be freed once the caller is done with it.
	byte[] m = decoded;
	decoded = null;
	return( m );
}

byte[] decompressBytes(byte[] pData) throws Exception
{
	decompress(pData);
	byte[] m = decoded;
	decoded = null;
	return(m);
}

void loadTiles() throws Exception
{
	DataInputStream dis = openChunkStream("/tile.o",0);
	
	// The three tile chunks must be read in file order, and each is decompressed and handed on
	// before the next is allocated.
	byte[] compressedTile = new byte[getChunkSize(0)];
	dis.readFully(compressedTile);
	board.loadTileMap(decompressBytes(compressedTile));
	compressedTile = null;

	compressedTile = new byte[getChunkSize(1)];
	dis.readFully(compressedTile);
	board.loadTileData(decompressBytes(compressedTile));
	compressedTile = null;

	compressedTile = new byte[getChunkSize(2)];
	dis.readFully(compressedTile);
	boardView.loadTiles(decompressBytes(compressedTile));
	compressedTile = null;

	dis.close();

	dis = null;
	mapOffsets = null;
	System.gc();
}
}
