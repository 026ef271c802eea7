#!/usr/bin/env python3
"""Builds every resource file the golf game loads, into the folder this script sits in:

  Logo.png  png.o (18 PNGs)  wav.o (6 WAVs)  ott.o (8 ringing tones)  anim.o (string table and
  3 sprite sets)  P1.o (234x142 pixel block)  map.o (18 holes x 2 LZMA chunks)  tile.o (3 LZMA chunks)

All art is a blank placeholder: every image is one plain colour at the size the drawing code
needs, sounds are tiny beeps. Formats: shared/notes/resources.md. Standard library only.
Run:  python3 src/main/resources/build_resources.py
"""
import lzma, os, struct, zlib

OUT = os.path.dirname(os.path.abspath(__file__))

def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)

# ------------------------------------------------------------------ containers
def g0_pack(chunks):                      # png.o / wav.o / ott.o: 'g' '0', total, count, sizes, data
    return (b"g0" + struct.pack(">iH", sum(map(len, chunks)), len(chunks))
            + b"".join(struct.pack(">H", len(c)) for c in chunks) + b"".join(chunks))

def lzma_chunk(raw):                      # LZMA-alone with the real size in bytes 5..12
    c = lzma.compress(raw, format=lzma.FORMAT_ALONE, filters=[
        {"id": lzma.FILTER_LZMA1, "lc": 3, "lp": 0, "pb": 2, "dict_size": 1 << 16}])
    return c[:5] + struct.pack("<Q", len(raw)) + c[13:]

def chunk_file(chunks):                   # map.o / tile.o: count, end offsets, data
    ends, e = [], 0
    for c in chunks:
        e += len(c); ends.append(e)
    return struct.pack(">H", len(chunks)) + b"".join(struct.pack(">i", x) for x in ends) + b"".join(chunks)

# ------------------------------------------------------------------ images
def png(w, h, rgb):
    """Single-colour indexed PNG; PLTE comes right after IHDR (the font recolouring needs that)."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(w) for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
            + chunk(b"PLTE", bytes.fromhex(rgb)) + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))

PNGS = [  # png.o chunk: (width, height, colour), what it is
    (6, 353, "ffffff"),   # 0 font, types 1-3 (palette entry 0 is recoloured by MenuScreen)
    (8, 454, "000000"),   # 1 font, type 0
    (176, 208, "8bc34a"), # 2 splash screen
    (48, 200, "4caf50"),  # 3 course tile sheet (kept by Ball)
    (108, 81, "87ceeb"),  # 4 sky and horizon strip
    (294, 24, "2e7d32"),  # 5 ground silhouette tiles
    (80, 68, "808080"),   # 6 course picture
    (36, 36, "3366cc"),   # 7 hole-select icon
    (74, 73, "ffffff"),   # 8 ball, cup and shadow sheet
    (101, 30, "c0c0c0"),  # 9 clubs and wind arrows
    (32, 32, "4caf50"),   # 10 course fill sheet (kept by Ball)
    (124, 18, "333333"),  # 11 power gauge and soft-key caps
    (30, 40, "ff0000"),   # 12 aim marker and flags
    (32, 36, "336699"),   # 13 message panel picture
    (32, 36, "336699"),   # 14 alternate panel picture
    (32, 64, "1a237e"),   # 15 golfer sprite sheet (anim.o frames[0])
    (32, 16, "ffffff"),   # 16 splash/sand effect sheet (anim.o frames[1])
    (8, 8, "808080"),     # 17 third sprite sheet (unused by the sprites below)
]

# ------------------------------------------------------------------ sounds
def wav(freq, n=800, rate=8000):          # 0.1 s square-wave beep, PCM 8-bit mono
    pcm = bytes(128 + (40 if (i * freq * 2 // rate) % 2 else -40) for i in range(n))
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate, 1, 8)
    return (b"RIFF" + struct.pack("<I", 36 + n) + b"WAVE" + b"fmt " + struct.pack("<I", 16) + fmt
            + b"data" + struct.pack("<I", n) + pcm)

def tone(notes, tempo=16):
    """Smart Messaging ringing tone. notes: (note 1=C..12=B, duration 0=1/1..5=1/32, scale 0..3)."""
    ins = ["100{:05b}".format(tempo)]
    for note, dur, scale in notes:
        ins += ["010{:02b}".format(scale), "001{:04b}{:03b}00".format(note, dur)]
    bits = ("00000010" "0100101" "0" "0011101" "001" "0000"        # 2 commands, tone, sound, basic, no title
            "00000001" "000" "00" "0000" "{:08b}".format(len(ins)) + "".join(ins) + "00000000")
    bits += "0" * (-len(bits) % 8)
    return bytes(int(bits[i:i + 8], 2) for i in range(0, len(bits), 8))

WAVS = [wav(f) for f in (880, 440, 300, 660, 1200, 520)]  # green hint, bounce, splash, cup, putt, club
C, E, G = 1, 5, 8
TONES = [tone([(E, 4, 2)]),                                   # 0 cursor move
         tone([(C, 4, 1)]),                                   # 1 back
         tone([(G, 4, 1), (C, 4, 2)]),                        # 2 select
         tone([(C, 3, 1), (E, 3, 1), (G, 3, 1), (C, 2, 2)]),  # 3 under par
         tone([(G, 3, 1), (C, 2, 2)]),                        # 4 good shot
         tone([(G, 3, 1), (E, 3, 1), (C, 1, 1)]),             # 5 round lost
         tone([(C, 3, 1), (E, 3, 1), (G, 3, 1), (E, 3, 1), (C, 3, 1), (G, 3, 1), (C, 1, 2)]),  # 6 title
         tone([(C, 3, 1), (E, 3, 1), (G, 3, 1), (C, 3, 2), (C, 1, 2)])]                       # 7 round won

# ------------------------------------------------------------------ /P1.o
def p1():                                 # 234x142 block, shift 4, one palette of one colour
    data = b"\xf0" * 2076 + b"\xb0"       # 2076 runs of 16 px + one of 12 = 33228 px
    return (struct.pack(">i", 0x10) + bytes([234, 142, 1, 4]) + struct.pack(">i", len(data))
            + bytes([1, 1]) + struct.pack(">H", 0xF888) + data + struct.pack(">i", 0))

# ------------------------------------------------------------------ the 18 holes
# Tees and pins are fixed (Ball.pointTable): tees at x 128, pin at y 96, 2 units = 1 yard.
# (map height, black tee y, blue tee y, white tee y, pin x)
TEES = [(960, 896, 816, 736, 128), (1160, 1096, 996, 896, 152), (1016, 946, 861, 776, 104),
        (560, 496, 456, 416, 144), (1264, 1196, 1086, 976, 96), (960, 896, 816, 736, 160),
        (560, 496, 456, 416, 128), (1024, 956, 870, 784, 112), (960, 896, 816, 736, 152),
        (1024, 956, 870, 784, 104), (1024, 956, 870, 784, 128), (1024, 956, 870, 784, 160),
        (896, 826, 753, 680, 96), (560, 496, 456, 416, 144), (1264, 1196, 1086, 976, 112),
        (960, 896, 816, 736, 152), (560, 496, 456, 416, 128), (1024, 956, 870, 784, 104)]
PARS = [4, 5, 4, 3, 5, 4, 3, 4, 4, 4, 4, 4, 4, 3, 5, 4, 3, 4]            # GameCanvas.holePars
LENGTHS = [800, 1000, 850, 520, 1278, 800, 600, 1030, 800, 1120, 970, 980, 730, 530, 1250, 800, 510, 1030]  # HoleView

OB, TEE, ROUGH, BUNKER, GREEN, WATER, FAIRWAY, TREES = 0, 1, 3, 4, 5, 7, 8, 9
B, W = BUNKER, WATER
# Per hole: fairway width, green radius, green slope (x, y step per cell), extra tree depth,
# bend point of the fairway centreline or None, hazards: (terrain, x, y, rx, ry) ellipses,
# or (terrain, "rect", x0, y0, x1, y1).
HOLES = [
    (88, 32, (1, 0), 0, None, [(B, 184, 420, 16, 28), (B, 84, 104, 12, 20), (W, 52, 560, 22, 44)]),
    (88, 32, (0, -1), 0, (128, 500), [(B, 78, 640, 14, 30), (W, 204, 400, 22, 50), (B, 200, 110, 12, 18)]),
    (64, 28, (-1, 0), 0, None, [(B, 78, 560, 14, 26), (B, 178, 540, 14, 26), (W, 150, 52, 22, 14)]),
    (64, 34, (-1, 1), 0, None, [(W, 84, 210, 34, 44), (B, 190, 104, 12, 20)]),
    (88, 32, (1, 1), 0, (128, 560), [(W, 50, 440, 24, 80), (B, 178, 720, 14, 30), (B, 138, 60, 12, 12)]),
    (80, 28, (0, 1), 0, None, [(B, 122, 128, 12, 14), (B, 204, 92, 12, 18), (B, 160, 52, 20, 10), (W, 54, 330, 22, 40)]),
    (64, 32, (1, -1), 0, None, [(B, 82, 96, 12, 24), (B, 174, 96, 12, 24), (B, 128, 50, 24, 10), (W, 204, 300, 20, 40)]),
    (80, 30, (-1, -1), 0, None, [(W, "rect", 8, 292, 248, 316), (B, 80, 520, 14, 28), (B, 176, 560, 14, 28), (B, 150, 120, 10, 14)]),
    (80, 24, (1, 0), 0, None, [(W, 92, 120, 18, 24), (B, 196, 90, 12, 16)]),
    (96, 32, (0, -1), 0, None, [(B, 192, 520, 14, 30), (W, 198, 170, 22, 34)]),
    (80, 30, (-1, 0), 24, None, [(B, 92, 110, 10, 18), (W, 190, 700, 12, 30)]),
    (80, 30, (1, 1), 0, None, [(W, 56, 420, 26, 170), (B, 204, 110, 12, 18)]),
    (80, 28, (0, 1), 0, None, [(B, 96, 74, 46, 38), (W, 196, 400, 20, 40)]),
    (64, 34, (1, -1), 0, None, [(W, 92, 178, 36, 30), (B, 186, 66, 12, 14)]),
    (88, 30, (-1, 1), 0, (128, 700), [(W, "rect", 8, 548, 248, 572), (B, 82, 860, 14, 28), (B, 176, 360, 14, 28), (B, 150, 124, 10, 14)]),
    (80, 30, (1, 0), 0, None, [(B, 52, 480, 14, 220), (W, 204, 150, 18, 30)]),
    (64, 32, (0, -1), 0, None, [(W, 192, 128, 24, 36), (B, 84, 132, 12, 16)]),
    (80, 30, (-1, -1), 0, None, [(W, 50, 260, 24, 110), (B, 150, 80, 10, 16), (B, 150, 126, 10, 12), (B, 180, 600, 14, 28)]),
]
GUIDE = [  # strings 232..249, one per hole, matching the layouts above
    "HOLE 1, PAR 4: STRAIGHT START. POND LEFT, SAND RIGHT OF THE FAIRWAY AND LEFT OF THE GREEN.",
    "HOLE 2, PAR 5: LONG AND STRAIGHT. SAND LEFT, A POND RIGHT AT THE LAYUP, SAND RIGHT OF THE GREEN.",
    "HOLE 3, PAR 4: NARROW FAIRWAY WITH SAND ON BOTH SIDES. POND BEHIND THE GREEN.",
    "HOLE 4, PAR 3: WATER SHORT LEFT, SAND RIGHT OF THE GREEN.",
    "HOLE 5, PAR 5: BENDS LEFT PAST A LONG POND. SAND RIGHT OF THE FAIRWAY AND BEHIND THE GREEN.",
    "HOLE 6, PAR 4: THREE BUNKERS GUARD THE GREEN. POND FAR LEFT.",
    "HOLE 7, PAR 3: SAND LEFT, RIGHT AND BEHIND THE GREEN. POND FAR RIGHT.",
    "HOLE 8, PAR 4: THE HARDEST HOLE. A CREEK CROSSES 100 YARDS SHORT OF THE GREEN.",
    "HOLE 9, PAR 4: A TINY GREEN WITH A POND LEFT AND SAND RIGHT.",
    "HOLE 10, PAR 4: WIDE OPEN FAIRWAY. SAND RIGHT, POND RIGHT OF THE GREEN.",
    "HOLE 11, PAR 4: TREES LINE BOTH SIDES. SMALL POND RIGHT, SAND LEFT OF THE GREEN.",
    "HOLE 12, PAR 4: KEEP RIGHT OF THE LONG POND ON THE LEFT.",
    "HOLE 13, PAR 4: A BUNKER WRAPS THE BACK OF THE GREEN. POND RIGHT.",
    "HOLE 14, PAR 3: WATER SHORT LEFT, SAND BACK RIGHT OF THE GREEN.",
    "HOLE 15, PAR 5: THE LONGEST HOLE. A CREEK CROSSES 230 YARDS FROM THE GREEN: LAY UP OR CARRY IT.",
    "HOLE 16, PAR 4: A LONG BUNKER RUNS DOWN THE LEFT. POND RIGHT OF THE GREEN.",
    "HOLE 17, PAR 3: WATER RIGHT OF THE GREEN, SAND SHORT LEFT.",
    "HOLE 18, PAR 4: WATER LEFT OF THE APPROACH, SAND RIGHT OF THE FAIRWAY AND THE GREEN.",
]

# Tile indices 0..149 (one per 8x8 cell of the hole map): 0 rough, 1 fairway, 2 tee, 3 bunker,
# 4 water, 5 trees, 6 out of bounds, 10..30 green at height -10..+10, the rest rough.
GREEN0 = 20
TERRAIN = [ROUGH, FAIRWAY, TEE, BUNKER, WATER, TREES, OB] + [ROUGH] * 3 + [GREEN] * 21 + [ROUGH] * 119
HEIGHT = [0] * 10 + list(range(-10, 11)) + [0] * 119
TILE_OF = {ROUGH: 0, FAIRWAY: 1, TEE: 2, BUNKER: 3, WATER: 4, TREES: 5, OB: 6}
SLOT = {ROUGH: 4, FAIRWAY: 5, TEE: 3, BUNKER: 6, WATER: 1, TREES: 2, GREEN: 3, OB: 7}  # HoleView palette

def hole_cells(n):
    """Tile index of every 8x8 cell of hole n (0-based), row by row; 0xFF outside the course."""
    height, t0, t1, t2, px = TEES[n]
    fw, gr, (sx, sy), wood, bend, hazards = HOLES[n]
    path = [(128, t0)] + ([bend] if bend else []) + [(px, 96)]
    def centre(y):                        # fairway centreline x at board y
        for (xa, ya), (xb, yb) in zip(path, path[1:]):
            if yb <= y <= ya:
                return xa + (xb - xa) * (ya - y) / (ya - yb)
        return None
    cols, rows, cells = 256 // 8, height // 8, []
    for cy in range(rows):
        for cx in range(cols):
            x, y = cx * 8 + 4, cy * 8 + 4
            t = TILE_OF[ROUGH]
            c = centre(y)
            if c is not None and abs(x - c) <= fw / 2:
                t = TILE_OF[FAIRWAY]
            for hz in hazards:
                if hz[1] == "rect":
                    inside = hz[2] <= x < hz[4] and hz[3] <= y < hz[5]
                else:
                    inside = ((x - hz[1]) / hz[3]) ** 2 + ((y - hz[2]) / hz[4]) ** 2 <= 1
                if inside:
                    t = TILE_OF[hz[0]]
            if (x - px) ** 2 + (y - 96) ** 2 <= gr * gr:
                h = sx * (cx - px // 8) + sy * (cy - 96 // 8)
                t = GREEN0 + max(-10, min(10, h))
            if any(abs(x - 128) <= 20 and abs(y - ty) <= 14 for ty in (t0, t1, t2)):
                t = TILE_OF[TEE]
            if x < 24 + wood or x >= 232 - wood or y < 24 or y >= height - 24:
                t = TILE_OF[TREES]
            if cx in (0, cols - 1) or cy in (0, rows - 1):
                t = 0xFF
            cells.append(t)
    terr = lambda x, y: TERRAIN[cells[(y // 8) * cols + x // 8]]
    assert terr(px, 96) == GREEN and all(terr(128, ty) == TEE for ty in (t0, t1, t2)), n + 1
    assert {TEE, FAIRWAY, ROUGH, BUNKER, WATER, TREES, GREEN} <= {TERRAIN[t] for t in cells if t != 0xFF}, n + 1
    return cells

def hole_map(n, cells):                   # even chunk: Ball's map, board units
    return struct.pack(">HH", 256, TEES[n][0]) + bytes(cells)

def mini_map(n, cells):
    """Odd chunk: HoleView's overview. Board (x, y) is drawn at (x, y) * 100 / L pixels, 2x2 px a cell.
    u16 A = 4 * pixel height (along board Y), u16 B = 4 * pixel width (along board X), then rows."""
    L, height = LENGTHS[n], TEES[n][0]
    pw, ph = -(-256 * 100 // L), -(-height * 100 // L)
    pw, ph = pw + pw % 2, ph + ph % 2     # whole 2-px cells
    out = bytearray(struct.pack(">HH", ph * 4, pw * 4))
    for j in range(ph // 2):
        for i in range(pw // 2):
            x, y = (2 * i + 1) * L // 100, (2 * j + 1) * L // 100
            out.append(cells[(y // 8) * 32 + x // 8] if x < 256 and y < height else 0xFF)
    return bytes(out)

def mini_sheet():                         # tile.o[2]: 12x50 palette slots, tile t = 2x2 block
    sheet = bytearray(600)
    for t in range(150):
        for k in (0, 1, 12, 13):
            sheet[(t // 6) * 24 + (t % 6) * 2 + k] = SLOT[TERRAIN[t]]
    return bytes(sheet)

# ------------------------------------------------------------------ /anim.o strings
STRINGS = [
    "V", "GOLF", "CONTINUE", "CHALLENGE", "NEW GAME", "HIGH SCORES", "OPTIONS", "HELP", "CREDITS", "EXIT",  # 0
    "RESUME YOUR SAVED GAME", "PLAY PAR OR BETTER ON A HOLE TO UNLOCK THE NEXT ONE",  # 10
    "START A TOURNAMENT OR A MATCH", "THE BEST TOURNAMENT SCORES", "SOUND AND GAME TIPS",
    "HOW TO CONTROL THE GAME", "THE PEOPLE WHO MADE THIS GAME", "QUIT THE GAME",
    "PLAY A TOURNAMENT AGAINST 29 PROS", "PLAY AGAINST A COMPUTER OPPONENT",
    "THE FEWEST STROKES IN TOTAL WIN", "WIN MORE HOLES THAN YOUR OPPONENT",  # 20
    "CHOOSE YOUR PLAYER - EACH HAS OTHER SKILLS", "UP/DOWN CHANGES A LETTER, LEFT/RIGHT MOVES",
    "CHOOSE HOW STRONG THE FIELD IS", "UP/DOWN SCROLLS THE LEADERBOARD",
    "LEFT/RIGHT SHOWS THE REST OF THE CARD", "PLAY THE FRONT NINE, THE BACK NINE OR ALL 18",
    "CHOOSE HOW STRONG YOUR OPPONENT IS", "SWITCH THE SOUND ON OR OFF",
    "SWITCH THE GAME TIPS ON OR OFF", "GO BACK TO YOUR GAME", "RETURN TO THE MAIN MENU?",  # 30
    "LOOK AT THE CURRENT HOLE", "SEE YOUR SCORE CARD", "RESUME", "MAIN MENU", "HOLE GUIDE", "SCORE CARD",
    "YOU DID NOT MAKE PAR.", "PLAY THE HOLE AGAIN?",
    "CONGRATULATIONS!", "YOU UNLOCKED HOLE ",  # 40
    "FINISH THE PREVIOUS HOLE AT PAR OR BETTER TO UNLOCK THIS ONE",
    "TOURNAMENT", "VERSUS", "SELECT PLAYER", "DIFFICULTY", "COURSE", "-", "NAME", "LEADERBOARD",
    "YOU HAVE WON", "THE TOURNAMENT!", "YOU CAN NOW PLAY", "AS THE BONUS PRO IN", "TOURNAMENT!",  # 52
    "YOU FINISHED", "STROKE PLAY", "STROKE", "MATCH PLAY", "THE STROKE PLAY!", "THE MATCH!",  # 57
    "THE BONUS PRO IS", "YOURS TO PLAY!", "YOU LOST. TRY AGAIN!", "-",  # 63
    "SOUND: ON", "SOUND: OFF", "TIPS: ON", "TIPS: OFF",  # 67
    "ABOUT", "GOLF", "A GAME OF GOLF", "ALL RIGHTS RESERVED", "VERSION", "THANKS FOR PLAYING!",  # 71
    "CREDITS", "PRODUCER", "GAME DESIGN", "PROGRAMMING", "GRAPHICS", "MUSIC AND SOUND",  # 77
    "QUALITY ASSURANCE", "LOCALIZATION", "TESTING", "MARKETING", "BUSINESS", "SPECIAL THANKS",  # 83
    "CONTROLS", "JOYSTICK:", "AIM / MOVE THE TARGET", "LEFT SOFT KEY:", "GAME MENU",  # 89
    "RIGHT SOFT KEY:", "VIEW THE MAP", "1 / 3:", "CHANGE CLUB", "5/FIRE:", "SWING", "7:", "PITCH SHOT",  # 94
    "YES", "NO", "CONTINUE", "MENU", "MAP", "BACK", "SELECT", "-", "DROP",  # 102
    "LEVEL", "OUT", "IN", "18 HOLES", "AMATEUR", "PRO", "MASTER",  # 111
    "", "/18", "HOLE", "PAR", "SHOT", "WOOD ", "IRON ", "P.WEDGE", "S.WEDGE", "PUTTER",  # 118
    "ENABLE SOUND?", "THIS WILL DELETE", "YOUR SAVED GAME.", "ARE YOU SURE?",  # 128
    "DO YOU REALLY", "WANT TO EXIT?",  # 132
    # 134..166 tips (font 2, up to 20 characters a line)
    "QUICK TIPS:", "LEFT/RIGHT TURNS", "YOUR AIM. THE", "MARKER SHOWS HOW", "FAR THE CLUB",
    "CARRIES. WATCH THE", "WIND IN THE CORNER.", "FIRE STARTS THE", "SWING, FIRE AGAIN", "SETS THE POWER.",
    "MORE TIPS:", "1 AND 3 CHANGE", "THE CLUB.", "STOP THE SECOND", "MARKER NEAR ZERO",
    "FOR A STRAIGHT SHOT.", "BUNKERS AND ROUGH", "MAKE THE GAUGE", "HARDER TO STOP.", "PRESS 7 FOR A",
    "SHORT PITCH SHOT", "WHEN YOU ARE CLOSE", "TO THE GREEN.", "THE RIGHT SOFT KEY", "SHOWS THE MAP.",
    "GOOD LUCK!", "ON THE GREEN THE", "PUTTER IS CHOSEN", "FOR YOU. MIND THE", "SLOPE: THE BALL",
    "BREAKS DOWNHILL.", "PRESS FIRE TO", "START YOUR PUTT.",
    " YARDS TO PIN", "SHOT", "TEE SHOT", "'S TURN", "OUT OF RANGE!", "FAIRWAY", "ROUGH", "BUNKER",  # 167
    "WATER HAZARD", "OUT OF BOUNDS", "ON THE GREEN", "YARDS", "NICE SHOT!", "BAD LUCK!",  # 175
    "GOOD APPROACH!", "YOU ARE ON THE GREEN", "ALMOST IN!", "GREAT DRIVE!",  # 181
    "THIS PUTT", "WINS THE MATCH!", "WINS THE HOLE!", "THIS PUTT IS FOR", "PAR.", "A BIRDIE!",  # 185
    "AN EAGLE!", "AN ALBATROSS!", "FEET", "BIRDIE!", "ONE UNDER PAR", "EAGLE!", "TWO UNDER PAR",  # 191
    "ALBATROSS!", "THREE UNDER PAR", "HOLE IN ONE!", "AMAZING!", "PAR", "BOGEY", "ONE OVER PAR",  # 198
    "KEEP TRYING!", "DOUBLE BOGEY", "TRIPLE BOGEY", "OVER PAR", "IN THE HOLE!",  # 205
    # 210..231 tournament intro (font 3, up to 25 characters a line)
    "WELCOME TO THE", "TOURNAMENT.", "", "THIRTY PLAYERS MEET", "FOR FOUR ROUNDS OF", "EIGHTEEN HOLES.", "",
    "THE FAIRWAYS ARE WIDE,", "BUT PONDS, CREEKS AND", "BUNKERS WAIT FOR", "THE CARELESS SHOT.", "",
    "TREES LINE EVERY HOLE.", "KEEP IT IN PLAY!", "",
    "PLAY EVERY HOLE AND", "WATCH THE LEADERBOARD", "AFTER EACH ONE.", "", "GOOD LUCK!", "", "",
] + GUIDE + [  # 232..249
    "PAUSED", "LOADING...", "PRESS ANY KEY", "PWR", "ACC", "PUT", "LCK", "TOTAL",  # 250
    "BLACK", "WHITE", "BLUE", "RND", "LOCKED", "SCORE",  # 258
]

# ------------------------------------------------------------------ /anim.o sprites
def sprite(base, rects, frames, anims):
    """FrameSprite record. frames: lists of (rect, dx, dy); anims: lists of (frame, ticks)."""
    b = struct.pack(">HB", base, len(rects)) + b"".join(bytes(r) for r in rects)
    b += struct.pack(">H", len(frames))
    for parts in frames:
        b += bytes([0, 0, len(parts)]) + b"".join(struct.pack(">HHhh", r, 0, dx, dy) for r, dx, dy in parts)
    b += struct.pack(">H", len(anims))
    for parts in anims:
        b += bytes([0, len(parts)]) + b"".join(bytes([f & 255, (t << 1) | (f >> 8)]) for f, t in parts)
    return struct.pack(">H", len(b)) + b

def golfer():
    """frames[0], png.o 15. Feet at the anchor, left of the ball; a body block and a club bar."""
    body, shaft, bar, low = 0, 1, 2, 3
    rects = [(0, 0, 16, 60), (0, 0, 3, 28), (0, 0, 28, 3), (0, 0, 16, 44)]
    b = (body, -28, -60)
    frames = [[b, (shaft, -12, -28)],          # 0 address / impact
              [b, (bar, -40, -50)],            # 1 half backswing
              [b, (shaft, -24, -88)],          # 2 top of the backswing
              [b, (bar, -12, -50)],            # 3 follow-through
              [b, (shaft, -14, -88)],          # 4 finish
              [(body, -28, -68), (shaft, -14, -96)],  # 5 jump for joy
              [(low, -28, -44), (shaft, -12, -28)],   # 6 slumped
              [b, (shaft, -18, -28)],          # 7 putter back
              [b, (shaft, -6, -28)]]           # 8 putter through
    full = [[(0, 8)], [(0, 3), (1, 3), (2, 4), (1, 2), (0, 1)], [(3, 3), (4, 3)], [(4, 10)],
            [(5, 6), (4, 6), (5, 6)], [(4, 12)]]             # variants 0..5: address .. reaction
    putt = [[(0, 8)], [(7, 6), (0, 1)], [(8, 4)], [(8, 10)], [(6, 12), (0, 6)], [(8, 12)]]
    anims = full + full + full + putt      # ids 0-5 woods, 6-11 irons, 12-17 wedges, 18-23 putter
    return sprite(264, rects, frames, anims)   # id 22 is also every club's "bad shot" reaction

def effects():                            # frames[1], png.o 16: 0 water splash, 1 sand blast, 2 sand landing
    frames = [[(0, -8, -8)], [(1, -16, -16)]]
    return sprite(265, [(0, 0, 16, 8), (0, 0, 32, 16)], frames,
                  [[(0, 3), (1, 4), (0, 3)], [(1, 3), (0, 3)], [(0, 4)]])

def anim_o():
    offs, pos, body = b"", 0, b""
    for s in STRINGS:
        raw = s.encode("ascii")
        offs += struct.pack(">i", pos); body += struct.pack(">H", len(raw)) + raw; pos += 2 + len(raw)
    table = struct.pack(">H", len(STRINGS)) + offs + body
    sprites = struct.pack(">H", 3) + golfer() + effects() + sprite(264, [], [], [])
    return struct.pack(">Hii", 2, len(table), len(table) + len(sprites)) + table + sprites

# ------------------------------------------------------------------ build
def main():
    assert len(STRINGS) == 264 and len(GUIDE) == 18 and len(HOLES) == 18
    assert all(set(s) <= set(" !%'+,-./0123456789:?ABCDEFGHIJKLMNOPQRSTUVWXYZ") for s in STRINGS)
    write("Logo.png", png(100, 40, "ffffff"))
    write("png.o", g0_pack([png(*p) for p in PNGS]))
    write("wav.o", g0_pack(WAVS))
    write("ott.o", g0_pack(TONES))
    write("anim.o", anim_o())
    write("P1.o", p1())
    maps = []
    for n in range(18):
        cells = hole_cells(n)
        maps += [lzma_chunk(hole_map(n, cells)), lzma_chunk(mini_map(n, cells))]
    write("map.o", chunk_file(maps))
    write("tile.o", chunk_file([lzma_chunk(bytes(TERRAIN)),
                                lzma_chunk(bytes(h & 255 for h in HEIGHT)), lzma_chunk(mini_sheet())]))

if __name__ == "__main__":
    main()
