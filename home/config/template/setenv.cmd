@echo off
rem Settings of the ESB start scripts, called before the server starts.
rem The configuration tool (system environment tab) writes the JDK on the line after the marker;
rem left commented out, java is taken from the PATH.
rem ABCDEFGHIGK
rem set JAVA_HOME=
