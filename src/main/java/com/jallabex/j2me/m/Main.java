/*
 * MIDlet entry point: it gets its Display when constructed, then on start shows the screen of the
 * shared AppContext and stores itself in that context.
 */
package com.jallabex.j2me.m;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;

/**
 * MIDlet 类
 */
public class Main extends MIDlet
{
	public Display display = null;

	public Main()
	{
		display = Display.getDisplay(this);
	}

	public void startApp()
	{
		AppContext context = AppContext.get();
		display.setCurrent(context.screen);
		context.midlet = this;
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
