// Stand-in for the browser's side of the applet (its AppletStub): the applet is loaded from the web
// server at the given address, which is its code base and the page's document base.
package standin;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

public class AppletHost implements AppletStub
{
	private final URL codeBase;

	public AppletHost(URL codeBase)
	{
		this.codeBase = codeBase;
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return codeBase;
	}

	public URL getCodeBase()
	{
		return codeBase;
	}

	public String getParameter(String name)
	{
		return null;
	}

	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
	}
}
