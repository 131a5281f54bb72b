package com.galmevo.airplug.detect;
