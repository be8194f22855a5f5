import re,sys,os
d=sys.argv[1]; want=sys.argv[2:]; C=os.path.join(d,'target/check')
ktnames=set(); ktpkgs=set()
for f in open(os.path.join(C,'kt.list')):
    f=f.strip()
    try: src=open(os.path.join(d,f)).read()
    except: continue
    ktnames.add(os.path.basename(f)[:-3])
    mp=re.search(r'^package\s+([\w.]+)',src,re.M)
    if mp: ktpkgs.add(mp.group(1))
    ktnames.update(re.findall(r'^(?:(?:public|internal|private|abstract|open|data|sealed|enum|annotation|inner)\s+)*(?:class|object|interface)\s+(\w+)',src,re.M))
lines=open(os.path.join(C,'javac.log')).read().split('\n')
for i,l in enumerate(lines):
    m=re.match(r'^(\S+\.java):(\d+): error: (.*)',l)
    if not m: continue
    f,msg=m.group(1),m.group(3)
    if want and not any(f.endswith('/'+w+'.java') for w in want): continue
    ctx=' '.join(x.strip() for x in lines[i+1:i+5] if not re.match(r'^\S+\.java:\d+',x))
    m2=re.match(r'package ([\w.]+) does not exist',msg)
    if m2 and (m2.group(1).split('.')[-1] in ktnames or m2.group(1) in ktpkgs): continue
    if msg.startswith('cannot find symbol'):
        m3=re.search(r'symbol:\s+(?:class|variable)\s+(\w+)',ctx)
        if m3 and m3.group(1) in ktnames: continue
        m4=re.search(r'location:\s+(?:class|variable \w+ of type)\s+([\w.]+)',ctx)
        if m4 and m4.group(1).split('.')[-1] in ktnames: continue
    print(f+':'+m.group(2)+': '+msg[:100]+' | '+re.sub(r'\s+',' ',ctx)[:160].split('^')[-1])
