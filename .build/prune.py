#!/usr/bin/env python3
"""Developer tool: finds the files of src/main/java and src/test/java that do not compile yet and writes them into the list
file (build-excludes.txt), compiling again until the rest compiles.

    python3 .build/prune.py [buildDir] [--keep]     (--keep: keep the lines already in the list)
Without --keep, the entries that give no reason are tried again; with --keep, the list only grows.
"""
import os, re, subprocess, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
args = [a for a in sys.argv[1:] if not a.startswith('--')]
build = args[0] if args else os.path.join(base, 'target')
listfile = os.path.join(base, 'build-excludes.txt')
src_dirs = {os.path.join(build, 'src-main') + '/': 'src/main/java', os.path.join(build, 'src-test') + '/': 'src/test/java'}


def read_list():
    if not os.path.exists(listfile):
        return [], set()
    lines = open(listfile, encoding='utf-8').read().splitlines()
    return lines, {l.split('#', 1)[0].strip() for l in lines if l.split('#', 1)[0].strip()}


def write_list(lines, add):
    keep_header = [l for l in lines if l.startswith('#')]
    entries = {}
    for l in lines:
        p = l.split('#', 1)[0].strip()
        if p:
            entries[p] = l
    for p in add:
        entries.setdefault(p, p)
    open(listfile, 'w', encoding='utf-8').write('\n'.join(keep_header + [entries[p] for p in sorted(entries)]) + '\n')


if '--keep' not in sys.argv:
    lines, _ = read_list()
    write_list([l for l in lines if '#' in l], [])  # entries that give a reason stay

for round_ in range(40):
    for stale in ('classes', 'test-classes', 'aar-classes.done', 'maven-status'):  # no class of an earlier round may stay
        subprocess.run(['rm', '-rf', os.path.join(build, stale)])
    r = subprocess.run(['mvn', '-B', '-o', '-q', 'test-compile', '-DbuildDir=' + build],
                       cwd=base, capture_output=True, text=True)
    out = r.stdout + r.stderr
    bad = set()
    for d, orig in src_dirs.items():
        for m in re.finditer(r'(?:file://)?(' + re.escape(d) + r'[^\s:\[]+\.(?:kt|java))', out):
            bad.add(os.path.join(orig, m.group(1)[len(d):]))
    lines, have = read_list()
    bad -= have
    print('round %d: rc=%d, %d files with errors' % (round_, r.returncode, len(bad)), flush=True)
    if r.returncode == 0:
        break
    if not bad:
        print(out[-5000:])
        sys.exit(1)
    write_list(lines, bad)
