#!/usr/bin/env python3
# deps.py checkout root.java... : forward closure (pending files only) of the given files; prints files with error counts
import os,re,sys
root=sys.argv[1]; os.chdir(root)
files=[]
for base in ('pending','src/main/java','stubs'):
    for d,_,fs in os.walk(base):
        for f in fs:
            if f.endswith(('.java','.kt')): files.append(os.path.join(d,f))
info={}; byfqn={}; bypkg={}; fqns={}
for f in files:
    t=open(f,encoding='utf-8',errors='replace').read()
    m=re.search(r'^\s*package\s+([\w.]+)',t,re.M); pkg=m.group(1) if m else ''
    imps=re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+(?:\.\*)?)',t,re.M)
    name=os.path.basename(f).rsplit('.',1)[0]
    # top-level classes declared in file
    decl={name}
    if f.endswith('.kt'):
        decl|=set(re.findall(r'^(?:(?:public|internal|private|data|sealed|abstract|open|enum|annotation|inline|value|fun)\s+)*(?:class|interface|object|typealias)\s+(\w+)',t,re.M))
    toks=set(re.findall(r'\b[A-Za-z_]\w*\b',t))
    info[f]=(pkg,imps,toks)
    fqns[f]=set(re.findall(r'\b(?:[a-z_]\w*\.)+[A-Z]\w*(?:\.[A-Z]\w*)?',t))
    for c in decl:
        byfqn.setdefault(pkg+'.'+c,set()).add(f)
        bypkg.setdefault(pkg,{}).setdefault(c,set()).add(f)
    # kotlin top-level functions: map file-level fun names per package
    if f.endswith('.kt'):
        for fn in re.findall(r'^(?:\s*(?:private|internal|public|inline|suspend)\s+)*fun\s+(?:<[^>]*>\s*)?(?:[\w.<>?]+\.)?(\w+)\s*\(',t,re.M):
            byfqn.setdefault(pkg+'.'+fn,set()).add(f)
def refs(f):
    pkg,imps,toks=info[f]; out=set()
    for i in imps:
        if i.endswith('.*'):
            p=i[:-2]
            for c,fs in bypkg.get(p,{}).items():
                if c in toks: out|=fs
        else:
            if i in byfqn: out|=byfqn[i]
            else:
                # import of nested class or member: strip last
                p=i.rsplit('.',1)[0]
                if p in byfqn: out|=byfqn[p]
    for c,fs in bypkg.get(pkg,{}).items():
        if c in toks: out|=fs
    for q in fqns[f]:
        while q and q not in byfqn and '.' in q: q=q.rsplit('.',1)[0]
        if q in byfqn: out|=byfqn[q]
    out.discard(f); return out
err={}
for fn in ('target/check/kt-errors.txt','target/check/java-errors.txt'):
    if os.path.exists(fn):
        for l in open(fn):
            p=l.split()
            if len(p)>=2: err[p[1]]=int(p[0])
mode=sys.argv[2]
roots=sys.argv[3:]
if mode=='fwd':
    seen=set(roots); st=list(roots)
    while st:
        f=st.pop()
        for r in refs(f):
            if r.startswith('pending/') and r not in seen: seen.add(r); st.append(r)
    for f in sorted(seen): print(err.get(f,0), f)
if mode=='path':
    src=roots[0]; dst=roots[1]
    from collections import deque
    prev={src:None}; q=deque([src])
    while q:
        f=q.popleft()
        if f==dst: break
        for r in refs(f):
            if r.startswith('pending/') and r not in prev: prev[r]=f; q.append(r)
    p=dst; chain=[]
    while p: chain.append(p); p=prev.get(p)
    print(' <- '.join(chain))
if mode=='rev':
    # files that reference any of roots
    for f in info:
        if f.startswith('pending/') and set(roots)&refs(f): print(f)
