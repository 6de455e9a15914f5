#!/bin/sh
# Does what the Android Gradle plugin would, then runs the tests.
set -e
npm install
mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=$(cat target/cp.txt)
mkdir -p target/aar target/gen
C=node_modules/@capacitor/android/capacitor/src/main
RES="-S src/main/res -S $C/res"
PKG=com.getcapacitor.android
for a in $(echo "$CP" | tr : '\n' | grep '\.aar$'); do
  d=target/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  PKG=$PKG:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
grep -rl '<id name=' target/aar | xargs -r sed -i 's/<id name=/<item type="id" name=/'
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml $RES \
  -A src/main/assets -A $C/assets -I "$(echo "$CP" | tr : '\n' | grep android-all)" \
  -F target/app.ap_ -J target/gen --extra-packages $PKG
rm target/gen/com/brarenor/gane/R.java
javac -d target/classes -cp "target/classes:$CP" $(find $C/java target/gen -name '*.java')
mvn test
