import sys,os,collections,glob
d=sys.argv[1] if len(sys.argv)>1 else '.'
part={}
for f in glob.glob(os.path.join(os.path.dirname(os.path.abspath(__file__)), '../../../shared/parts/*.txt')):
    p=os.path.basename(f)[:-4]
    for l in open(f):
        part[l.strip().replace('src/main/java/','')]=p
cnt=collections.Counter(); files=collections.Counter()
for fn in ('kt-errors.txt','java-errors.txt'):
    for l in open(os.path.join(d,'target/check',fn)):
        n,path=l.split()
        rel=path.split('pending/',1)[-1].split('src/main/java/',1)[-1]
        p=part.get(rel,'(new:'+path.split('/')[0]+')')
        cnt[p]+=int(n); files[p]+=1
for p in sorted(files): print(f'{p:12} files {files[p]:4} errors {cnt[p]}')
