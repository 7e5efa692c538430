#!/bin/bash
# The start: GameActivity run in Robolectric against the stand-in back end and engines
# (src/test/java/com/lp/yike/game/GameStart.java). Flags, all optional:
#   --seconds S          how long the screen runs (default 20)
#   --protocol N         the stream protocol the allocation names: 1 RTC, 2 UDP/TCP, 3 RTC Lite (default: the app's own)
#   --queue N            the apply is queued behind N players (status 2008)
#   --refuse CODE        the apply is refused with this back-end code (e.g. 3400003: error 1007)
#   --trial S            the trial ends S seconds after the game launched (status 2011)
#   --idle S             the idle time-out comes S seconds after the launch (status 2006)
#   --questionnaire S    the questionnaire is asked S seconds after the launch (status 2501)
#   --refuse-answers CODE  the questionnaire's answers are refused with this code
#   --back S             the user presses back at S seconds
#   --tap S              the user taps the floating button at S seconds
#   --long-press S       the user holds the floating button for 2 s from S seconds
#   --press ID@S         the user holds the virtual pad's key ID (its id in assets/simple.json) for 0.2 s from S seconds
#                        (repeatable); the control packets that the host gets in the second after are printed
#   --touch X,Y@S        the user puts a finger on the screen at X,Y px at S seconds, moves it 30,10 and lifts it;
#                        the control packets that the host gets in the second after are printed
#   --rumble LOW@S       the host sends a rumble notice with the low-frequency motor LOW (e.g. 0x8000) at S seconds,
#                        vibration turned on first as the host app turns it on (SdkManager.setVibrate(true))
#   --answer TEXT        the user presses TEXT in the next dialog that shows it (repeatable, in order)
set -e
cd "$(dirname "$0")"
props=(); answers=""; presses=""
while [ $# -gt 0 ]; do
  case "$1" in
    --seconds|--protocol|--queue|--refuse|--trial|--idle|--questionnaire|--back|--tap|--touch|--rumble) props+=("-Dstart.${1#--}=$2") ;;
    --refuse-answers) props+=("-Dstart.questionnaire.refuse=$2") ;;
    --long-press) props+=("-Dstart.longpress=$2") ;;
    --answer) answers="${answers:+$answers,}$2" ;;
    --press) presses="${presses:+$presses,}$2" ;;
    *) echo "unknown flag $1" >&2; exit 2 ;;
  esac
  shift 2
done
mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false "${props[@]}" "-Dstart.answer=$answers" "-Dstart.press=$presses" 2>&1 \
  | grep --line-buffered -E '^ +[0-9]+\.[0-9]s  |^\[ERROR\]'
