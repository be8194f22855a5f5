#!/bin/bash
# Whole-tree check: compile every .kt and .java of src/main/java + pending/ + stubs/ together (nothing moved),
# print the errors per file. Usage: check-all.sh [worktree-dir] ; output in $DIR/target/check/
DIR=${1:-$PWD}; cd "$DIR" || exit 1
O=$DIR/target/check; rm -rf $O; mkdir -p $O/kt $O/java
M=~/.m2/repository/org/jetbrains
KCP=$M/kotlin/kotlin-compiler-embeddable/2.2.21/kotlin-compiler-embeddable-2.2.21.jar:$M/kotlin/kotlin-stdlib/2.2.21/kotlin-stdlib-2.2.21.jar:$M/kotlin/kotlin-script-runtime/2.2.21/kotlin-script-runtime-2.2.21.jar:$M/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$M/kotlin/kotlin-daemon-embeddable/2.2.21/kotlin-daemon-embeddable-2.2.21.jar:$M/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar:$M/annotations/13.0/annotations-13.0.jar
[ -s target/cp.txt ] || mvn -B -o -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
CP=$DIR/target/classes-lib:$(cat target/cp.txt)
# library classes only (AAR classes), without the project's own compiled classes
if [ ! -d target/classes-lib ]; then mkdir -p target/classes-lib; (cd target/classes && tar cf - --exclude='./com/dalnolor' --exclude='./app' . ) | (cd target/classes-lib && tar xf -) 2>/dev/null; fi
ROOTS="src/main/java pending stubs target/generated-sources/r"
find $ROOTS -name '*.kt' > $O/kt.list 2>/dev/null
P=target/kotlin-plugins
# Kotlin: first over every .kt (errors per file), then again without the failing ones so that javac sees the rest
cp $O/kt.list $O/kt.try
for k in 1 2 3; do
  rm -rf $O/kt; mkdir -p $O/kt
  java -Xmx6g -cp $KCP org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
    -Xplugin=$P/compose-compiler-2.2.21.jar -Xplugin=$P/serialization-compiler-2.2.21.jar -Xplugin=$P/parcelize-compiler-2.2.21.jar \
    -Xnullability-annotations=@android.annotation:warn \
    -cp "$CP" -d $O/kt $(cat $O/kt.try) $ROOTS > $O/kotlin.$k.log 2>&1
  rc=$?
  [ $k = 1 ] && cp $O/kotlin.1.log $O/kotlin.log
  echo "kotlin pass $k rc=$rc ($(wc -l < $O/kt.try) files)"
  [ $rc = 0 ] && break
  grep -oE '^[^ :]+\.kt:[0-9]+:[0-9]+: error' $O/kotlin.$k.log | cut -d: -f1 | sort -u > $O/kt.bad
  [ -s $O/kt.bad ] || break
  grep -vxFf $O/kt.bad $O/kt.try > $O/kt.next; mv $O/kt.next $O/kt.try
done
find $ROOTS -name '*.java' > $O/java.list 2>/dev/null
javac -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 17 -cp "$O/kt:$DIR/target/classes:$CP" -d $O/java @$O/java.list > $O/javac.log 2>&1
echo "javac rc=$?"
grep -oE '^[^ :]+\.kt:[0-9]+:[0-9]+: error' $O/kotlin.log | cut -d: -f1 | sort | uniq -c | sort -rn > $O/kt-errors.txt
grep -oE '^[^ :]+\.java:[0-9]+: error' $O/javac.log | cut -d: -f1 | sort | uniq -c | sort -rn > $O/java-errors.txt
echo "kotlin files with errors: $(wc -l < $O/kt-errors.txt) ($(awk '{s+=$1} END {print s+0}' $O/kt-errors.txt) errors); java files with errors: $(wc -l < $O/java-errors.txt) ($(awk '{s+=$1} END {print s+0}' $O/java-errors.txt) errors)"
echo "per-file lists: $O/kt-errors.txt $O/java-errors.txt; messages: $O/kotlin.log $O/javac.log"
