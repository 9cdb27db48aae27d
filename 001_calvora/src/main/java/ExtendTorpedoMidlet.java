import com.calvora.UwanMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ExtendTorpedoMidlet extends UwanMIDlet
{
	Displayable originCanvas;
	AdvertTorpedoLi advSlip;

	public ExtendTorpedoMidlet() throws IllegalAccessException
	{
		advSlip = AdvertTorpedoLi.Instance(this);
		originCanvas = Display.getDisplay(this).getCurrent();
	}

	public void destroyApp(boolean unconditional)
	{
		super.destroyApp(unconditional);
	}

	public void pauseApp()
	{
		super.pauseApp();
	}

	public void startApp()
	{
		Display display = null;
		Displayable current = null;

		display = Display.getDisplay(this);
		current = display.getCurrent();
		
		// When the first captured screen is the advert itself there is no game screen to restore,
		// so the base startup runs as is.
		if (originCanvas == advSlip)
		{
			super.startApp();
			return;
		}
			
		// 原來應該是在遊戲中, 所以要紀錄原來的畫面
		if (current != null && originCanvas == null)
		{
			originCanvas = current;
		}
		// 插入廣告
		if (advSlip.isStartScreen())
		{
			display.setCurrent(advSlip);
		}
		else
		{
			super.startApp();
		}
	}
	
	public void startOriginApp()
	{
		// 遊戲本身第一次被呼叫
		Display display = null;
		// On the first call the game is started first so that its screen becomes current and can
		// be recorded.
		if (originCanvas == null)
		{
			super.startApp();	
			originCanvas = Display.getDisplay(this).getCurrent();
			// Keeps polling getCurrent() until it returns something other than the advert, so
			// originCanvas never holds the advert.
			while (originCanvas == advSlip)
			{
				originCanvas = Display.getDisplay(this).getCurrent();
			}
		}
		// 把原 Canvas 帶到前面
		display = Display.getDisplay(this);
		// Set only when another screen is up: the emulator sends a screen that is set again a
		// late hideNotify, which would pause the game as it starts.
		if (display.getCurrent() != originCanvas)
		{
			display.setCurrent(originCanvas);
		}
		// If the restored screen is not shown, the base startup runs again.
		if (!originCanvas.isShown())
		{
			super.startApp();
		}
	}

	public void destroyOriginApp()
	{
		destroyApp(true);
	}
}
