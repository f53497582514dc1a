#!/usr/bin/env python3
"""Writes the actors' sprite data (src/main/resources/anim/SET.txt), the blank placeholder
sheets they and the hero load, and the particle files /b.par and /h.par.

Frame record: cell x y ticks flip hitParam. Box group: x y w h knockback. Directions: 0 up,
1 down, 2 left, 3 right."""
import os, struct, zlib

RES = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')

# ---------------------------------------------------------------- PNG
def png(path, w, h, palette=()):
    """Blank (fully transparent) indexed PNG; the palette keeps the colours a recolour swaps."""
    pal = list(palette) + [0]          # last entry: the transparent one every pixel uses
    t = len(pal) - 1
    def chunk(k, d):
        return struct.pack('>I', len(d)) + k + d + struct.pack('>I', zlib.crc32(k + d) & 0xffffffff)
    raw = b''.join(b'\0' + bytes([t]) * w for _ in range(h))
    plte = b''.join(bytes([(c >> 16) & 255, (c >> 8) & 255, c & 255]) for c in pal)
    trns = b'\xff' * t + b'\0'
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', plte) + chunk(b'tRNS', trns) + chunk(b'IDAT', zlib.compress(raw, 9))
            + chunk(b'IEND', b''))
    with open(os.path.join(RES, path.lstrip('/')), 'wb') as f:
        f.write(data)

# ---------------------------------------------------------------- data writer
class Set:
    def __init__(self, cw, ch):
        self.cw, self.ch = cw, ch
        self.images, self.acts, self.boxes, self.offs = [], {}, {}, {}
    def act(self, a, loop, lock, recs):
        self.acts[a] = (loop, lock, recs)
    def write(self, set_id):
        n = max(self.boxes) + 1 if self.boxes else 1
        lines = ['# sprite set %d: cell W H / image SLOT PATH / act ID LOOP LOCK records of 6 /'
                 ' box CELL groups of 5 / off CELL groups of 5' % set_id,
                 'cell %d %d' % (self.cw, self.ch)]
        lines += ['image %d %s' % im for im in self.images]
        for a in range(max(self.acts) + 1):
            loop, lock, recs = self.acts.get(a, self.acts[0])
            lines.append('act %d %d %d %s' % (a, loop, lock, ' '.join(' '.join(map(str, r)) for r in recs)))
        for c in range(n):
            lines.append(('box %d ' % c + ' '.join(map(str, self.boxes.get(c, [])))).rstrip())
        for c in range(n):
            lines.append('off %d %s' % (c, ' '.join(map(str, self.offs.get(c, [0, -self.ch // 2, 0, 0, 0])))))
        with open(os.path.join(RES, 'anim', '%d.txt' % set_id), 'w') as f:
            f.write('\n'.join(lines) + '\n')

def dir_box(d, reach, depth, kb):
    """A strike box in front of an actor facing d."""
    return [[-depth // 2, -20 - reach, depth, reach + 6, kb],
            [-depth // 2, -4, depth, reach, kb],
            [-reach - 4, -20, reach, depth, kb],
            [4, -20, reach, depth, kb]][d]

def lunge(d, dist):
    """Cumulative offset (x, y) of a step of dist toward d."""
    return [(0, -dist), (0, dist), (-dist, 0), (dist, 0)][d]

# ---------------------------------------------------------------- the hero (sets 0, 34, 35)
def hero():
    s = Set(40, 48)
    for d in range(4):
        s.boxes[16 + d] = dir_box(d, 26, 24, 8)          # strike
        s.boxes[24 + d] = dir_box(d, 18, 24, 10)         # guard charge / guard strike
        s.boxes[28 + d] = dir_box(d, 40, 40, 14)         # finisher, skill 0
    def R(cell, ticks, off=(0, 0), hp=0):
        return [cell, off[0], off[1], ticks, 0, hp]
    for d in range(4):
        s.act(d, 1, 0, [R(d, 4)])                                             # stand
        s.act(4 + d, 1, 0, [R(4 + d, 3), R(8 + d, 3)])                        # walk
        for step in range(4):                                                 # attack chain 8-23
            a = 8 + step * 4 + d
            far = step >= 2
            s.act(a, 0, 1, [R(12 + d, 2), R(16 + d, 1, lunge(d, 6) if far else (0, 0), 1),
                            R(12 + d, 3, lunge(d, 10) if far else (0, 0))])
        s.act(24 + d, 1, 0, [R(24 + d, 1, (0, 0), 1), R(20 + d, 5)])         # guard move (charge)
        for step in range(3):                                                 # guard chain 28-39
            s.act(28 + step * 4 + d, 0, 1, [R(20 + d, 2), R(24 + d, 1, (0, 0), 1), R(20 + d, 3)])
        for a in (40, 44, 48):
            s.act(a + d, 1, 0, [R(d, 4)])
        s.act(52 + d, 0, 1, [R(20 + d, 3), R(20 + d, 3)])                    # guard entry
        s.act(56 + d, 0, 1, [R(20 + d, 3), R(d, 3)])                         # guard exit
        s.act(60 + d, 0, 1, [R(32 + d, 2), R(32 + d, 2), R(32 + d, 2)])      # burst pose
        for base in (64, 68):                                                 # finishers
            s.act(base + d, 0, 1, [R(12 + d, 2), R(28 + d, 1, lunge(d, 8), 1), R(12 + d, 4, lunge(d, 12))])
        s.act(72 + d, 0, 1, [R(32 + d, 3), R(28 + d, 1, (0, 0), 1), R(32 + d, 4)])  # skill 0
    s.act(76, 1, 0, [R(0, 4)])
    s.act(77, 1, 0, [R(1, 4)])
    s.act(78, 0, 1, [R(37, 4), R(36, 8), R(36, 8)])                         # death
    for a in (79, 80, 81):                                                    # look switch
        s.act(a, 0, 1, [R(38, 3), R(39, 3), R(38, 3), R(39, 3)])
    s.boxes.setdefault(39, [])
    for sid in (0, 34, 35):
        s.write(sid)

# ---------------------------------------------------------------- enemies
def enemy(set_id, cw, ch, reach, kb):
    s = Set(cw, ch)
    s.images.append((0, '/s%d.png' % set_id))
    def R(cell, ticks, hp=0):
        return [cell, 0, 0, ticks, 0, hp]
    for d in range(4):
        s.boxes[12 + d] = dir_box(d, reach, 20, kb)
        s.act(d, 1, 0, [R(d, 4)])                           # stand
        s.act(4 + d, 1, 0, [R(4 + d, 3), R(8 + d, 3)])      # walk
        s.act(8 + d, 0, 1, [R(d, 3), R(12 + d, 1, 1), R(d, 3)])   # strike: one tick of reach
        s.act(12 + d, 0, 1, [R(16 + d, 4)])                 # hurt
        s.act(16 + d, 0, 1, [R(16 + d, 4)])
        s.act(20 + d, 0, 1, [R(16 + d, 3), R(20, 6)])       # knocked down
    s.boxes.setdefault(20, [])
    s.write(set_id)
    png('/s%d.png' % set_id, cw * 8, ch * 3)

def boss(set_id):
    s = Set(64, 72)
    s.images.append((0, '/s%d.png' % set_id))
    s.boxes[1] = [-40, -50, 80, 56, 12]
    s.act(0, 1, 0, [[0, 0, 0, 5, 0, 0], [3, 0, 0, 5, 0, 0]])
    s.act(1, 0, 1, [[0, 0, 0, 3, 0, 0], [1, 0, 0, 1, 0, 1], [0, 0, 0, 6, 0, 0]])
    s.act(2, 0, 1, [[2, 0, 0, 4, 0, 0], [2, 0, 0, 4, 0, 0]])
    s.act(3, 1, 1, [[3, 0, 0, 6, 0, 0]])
    s.write(set_id)
    png('/s%d.png' % set_id, 64 * 4, 72)

# ---------------------------------------------------------------- effects
def effect(set_id, cw, ch, actions, box=None, ticks=2):
    s = Set(cw, ch)
    s.images.append((0, '/s%d.png' % set_id))
    for c in range(3):
        if box:
            s.boxes[c] = box
        s.offs[c] = [0, -ch // 2, 0, 0, 0]
    s.boxes.setdefault(2, [])
    for a in range(actions):
        s.act(a, 1, 0, [[c, 0, 0, ticks, 0, 1] for c in range(3)])
    s.write(set_id)
    png('/s%d.png' % set_id, cw * 3, ch)

def centred(w, h, kb):
    return [-w // 2, -h // 2 - 8, w, h, kb]

def main():
    os.makedirs(os.path.join(RES, 'anim'), exist_ok=True)
    hero()
    from_main = [3283740, 1901060, 1662661, 9460297, 1257063, 805284, 12036770, 4009774, 4754410,
                 6765623, 16770137, 13261372, 16185849, 15174753, 6113346, 1283324, 16022018, 9718047,
                 1984856, 16111259, 5267863, 16358210, 7186377, 12680813, 5881525, 9628900, 11071712]
    from_ally = [48316, 10878207, 29812, 6940651, 33023, 2146559, 2138367, 6356991, 24704]
    rows_a = [11095895, 14969430, 7286079, 4395277, 15308614, 6252885, 15841946, 14459144, 10562370,
              13974594, 12285211, 16702723]
    sheet = (40 * 8, 48 * 5)
    png('/a_zhujue.png', *sheet, palette=from_main)
    png('/a_chou.png', *sheet, palette=from_ally)
    png('/ma.png', *sheet, palette=rows_a)
    for name in ['a_t1', 'a_t2', 'a_t3', 'a_jian'] + ['a_jian%d' % n for n in range(2, 11)]:
        png('/%s.png' % name, *sheet)
    for sid, reach, kb in ((1, 20, 6), (43, 20, 8), (52, 16, 6), (54, 22, 8), (102, 20, 6)):
        enemy(sid, 32, 40, reach, kb)
    for sid in (95, 96):
        boss(sid)
    effect(4, 80, 64, 4, centred(96, 72, 14), 3)     # ultimate
    effect(5, 32, 32, 4, centred(20, 20, 8))         # emitter shot
    effect(6, 32, 32, 16)                            # hit flash (look 2)
    effect(15, 32, 32, 4)                            # boss-class attachment
    effect(16, 32, 32, 65)                           # puff (a boss asks for action 64)
    effect(17, 24, 24, 12)                           # drop
    effect(18, 32, 32, 4)                            # aid
    effect(20, 24, 24, 2, centred(20, 20, 6))        # skill 2 orbit
    effect(21, 24, 24, 4, centred(18, 18, 6))        # skill 3 burst
    effect(22, 24, 24, 4, centred(22, 22, 8))
    effect(23, 64, 48, 4, centred(72, 48, 10), 3)    # skill 1
    effect(31, 32, 32, 4)                            # sparks
    effect(36, 48, 48, 4, None, 3)                   # aura look 0 (frames 0, 6, 12)
    effect(37, 48, 48, 4, None, 3)                   # aura look 1
    effect(38, 32, 32, 4, centred(32, 32, 6))        # falling strikes
    effect(39, 32, 32, 4, centred(32, 32, 6))
    effect(41, 32, 32, 16)                           # hit flash (look 0)
    effect(42, 32, 32, 16)                           # hit flash (look 1)
    effect(48, 40, 40, 2)                            # held summon
    effect(53, 16, 16, 4, centred(12, 12, 4))        # enemy shot
    effect(55, 48, 48, 2, centred(40, 32, 6), 3)     # kind-55 cast (Skill)
    effect(88, 16, 16, 4, centred(12, 12, 4))        # boss shot
    effect(94, 40, 40, 4, centred(40, 40, 6), 3)     # skill 4 decoy
    with open(os.path.join(RES, 'b.par'), 'w') as f:
        f.write('# look 0 particles: count life rise size colors (0xRRGGBB)\n'
                'count 14\nlife 10\nrise 2\nsize 2\ncolors 0xbfe8ff 0x7fc8ff 0xffffff\nslots 0 1 2 3\n')
    with open(os.path.join(RES, 'h.par'), 'w') as f:
        f.write('# look 1 particles: count life rise size colors (0xRRGGBB)\n'
                'count 16\nlife 8\nrise 3\nsize 2\ncolors 0xff4000 0xffa020 0xffe080\nslots 0 1 2 3\n')

main()
