package com.galmevo.rf.hutlon.view.tools;
