package citystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.CountDownLatch;

/**
 * Test helper: a stalled network for the reporter servlet's uploads. Once installed, the server
 * reads no upload body until release(), so the app's upload stays part way until then.
 */
public class StalledUpload implements HttpHandler {
	private static final String SERVLET = "/mobileServer/cms/service/cms.Interface.MobileServlet";
	private final HttpHandler servlet = CityServer.ROUTES.get(SERVLET);
	private final CountDownLatch released = new CountDownLatch(1);

	public static StalledUpload install() {
		StalledUpload stalled = new StalledUpload();
		CityServer.ROUTES.put(SERVLET, stalled);
		return stalled;
	}

	public void release() {
		CityServer.ROUTES.put(SERVLET, servlet);
		released.countDown();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (String.valueOf(ex.getRequestURI().getRawQuery()).contains("function=UpLoadFile")) {
			InputStream body = ex.getRequestBody();
			ex.setStreams(new FilterInputStream(body) {
				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					try {
						released.await();
					} catch (InterruptedException e) {
						throw new InterruptedIOException();
					}
					return super.read(b, off, len);
				}
			}, null);
		}
		servlet.handle(ex);
	}
}
