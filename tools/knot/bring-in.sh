#!/bin/bash
# Joint bring-in: move every pending .kt/.java that has no error in the whole-tree check into src/main/java,
# compile with Maven, move back the files that fail, repeat until the build compiles. Run in a worktree after check-all.sh.
DIR=${1:-$PWD}; cd "$DIR" || exit 1
C=target/check
if [ -s $C/bad.override ]; then cp $C/bad.override $C/bad.txt; else cat $C/kt-errors.txt $C/java-errors.txt | awk "{print \$2}" | sort -u > $C/bad.txt; fi
find pending -name '*.kt' -o -name '*.java' | sort | comm -23 - $C/bad.txt > $C/cand.txt
echo "candidates: $(wc -l < $C/cand.txt)"
while read f; do r=${f#pending/}; mkdir -p src/main/java/$(dirname $r); git mv "$f" "src/main/java/$r"; done < $C/cand.txt
sed 's#^pending/#src/main/java/#' $C/cand.txt > $C/moved.txt
for i in $(seq 1 25); do
  rm -rf target/classes/com/dalnolor target/maven-status target/kotlin-ic
  mvn -B -o compile -Dkotlin.compiler.incremental=false > $C/bring.$i.log 2>&1 && { echo "compiles after $i rounds"; break; }
  errs=$(grep -oE "(file://)?$DIR/src/main/java/[^:\[]+\.(kt|java)" $C/bring.$i.log | sed "s#file://##; s#^$DIR/##" | sort -u)
  [ -z "$errs" ] && { echo "fails without file errors"; grep ERROR $C/bring.$i.log | head; break; }
  n=0; for e in $errs; do
    if grep -qx "$e" $C/moved.txt; then r=${e#src/main/java/}; git mv "$e" "pending/$r"; n=$((n+1)); else echo "ERROR IN A FILE ALREADY IN THE BUILD: $e"; fi
  done
  echo "round $i: moved back $n"
  [ $n = 0 ] && break
done
find src/main/java -type d -empty -delete; find pending -type d -empty -delete
echo "brought in: $(git diff --cached --name-status -M | grep -c '^R.*pending/.*src/main/java')"
