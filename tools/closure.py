#!/usr/bin/env python3
"""Compute a Gradle-like (highest-version-wins) closure of AndroidX/Google AARs from their POMs.
Usage: closure.py roots.txt  (lines 'g:a:v' ; 'pin g:a:v' forces a version)
Prints 'g:a:v:type' lines for the flat Maven list. Downloads POMs with mvn in batches."""
import os, re, subprocess, sys, xml.etree.ElementTree as ET
M2 = os.path.expanduser('~/.m2/repository')
ANDROID_GROUPS = ('androidx.', 'com.google.android.', 'com.google.firebase', 'com.github.bumptech', 'com.airbnb', 'com.evernote', 'io.grpc:grpc-android')
NS = '{http://maven.apache.org/POM/4.0.0}'

def pom_path(g, a, v): return f"{M2}/{g.replace('.','/')}/{a}/{v}/{a}-{v}.pom"

def fetch(coords):
    missing = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not missing: return
    deps = ''.join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>"
                   "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
                   for g, a, v in missing)
    d = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'target', 'closure-fetch'); os.makedirs(d, exist_ok=True)
    open(f'{d}/pom.xml', 'w').write(f'<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
        f'<groupId>x</groupId><artifactId>fetch</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
    r = subprocess.run(['mvn', '-q', '-B', 'dependency:resolve', '-f', f'{d}/pom.xml'], capture_output=True, text=True)
    for c in missing:
        if not os.path.exists(pom_path(*c)): print('# MISSING POM', ':'.join(c), file=sys.stderr)

def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r'[.-]', v)]

def parse(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p): return None, []
    root = ET.parse(p).getroot()
    t = lambda e, n: (e.find(NS + n).text.strip() if e.find(NS + n) is not None and e.find(NS + n).text else None)
    packaging = t(root, 'packaging') or 'jar'
    deps = []
    ds = root.find(NS + 'dependencies')
    for d in (ds if ds is not None else []):
        sc = t(d, 'scope') or 'compile'
        if sc in ('test', 'provided', 'system') or t(d, 'optional') == 'true': continue
        dv = (t(d, 'version') or '').replace('${project.version}', v)
        dv = dv.strip('[]()').split(',')[0]
        deps.append((t(d, 'groupId').replace('${project.groupId}', g), t(d, 'artifactId'), dv, t(d, 'type') or 'jar'))
    return packaging, deps

def main():
    roots, pins = [], {}
    for line in open(sys.argv[1]):
        line = line.split('#')[0].strip()
        if not line: continue
        if line.startswith('pin '):
            g, a, v = line[4:].split(':'); pins[(g, a)] = v
        else:
            roots.append(tuple(line.split(':')))
    chosen = {}   # (g,a) -> v
    for g, a, v in roots: chosen[(g, a)] = pins.get((g, a), v)
    done = {}
    while True:
        todo = [(g, a, v) for (g, a), v in chosen.items() if done.get((g, a)) != v and g.startswith(ANDROID_GROUPS)]
        if not todo: break
        fetch(todo)
        for g, a, v in todo:
            done[(g, a)] = v
            _, deps = parse(g, a, v)
            for dg, da, dv, _t in deps:
                if not dv: continue
                if (dg, da) in pins: dv = pins[(dg, da)]
                cur = chosen.get((dg, da))
                if cur is None or vkey(dv) > vkey(cur): chosen[(dg, da)] = dv
    out = []
    for (g, a), v in sorted(chosen.items()):
        if not g.startswith(ANDROID_GROUPS):
            out.append(f'{g}:{a}:{v}:jar:jvm'); continue
        packaging, deps = parse(g, a, v)
        kmp_root = any(dg == g and da in (a + '-android', a + '-jvm') for dg, da, _, _ in deps)
        if kmp_root: out.append(f'{g}:{a}:{v}:none:kmp-root'); continue
        out.append(f'{g}:{a}:{v}:{"aar" if packaging == "aar" else "jar"}:android')
    print('\n'.join(out))
main()
