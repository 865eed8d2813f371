package com.zalberio.midev.image;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/**
 * Waits until an image produced by a toolkit has been fully loaded.
 */
public final class ImageTracker {

	private final Toolkit m_toolkit;

	public ImageTracker(Toolkit toolkit) {
		m_toolkit = toolkit;
	}

	/**
	 * Blocks until the image is complete, or its loading failed or was aborted.
	 *
	 * @return true when the image is complete.
	 */
	public boolean waitForImage(Image image) {
		final Object lock = new Object();
		// Wakes the waiting loop on every update. Returns false, ending updates, once the image is
		// complete, failed or aborted.
		ImageObserver observer = (img, infoflags, x, y, width, height) -> {
			synchronized (lock) {
				lock.notifyAll();
			}
			return (infoflags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS | ImageObserver.ERROR
					| ImageObserver.ABORT)) == 0;
		};
		synchronized (lock) {
			while (true) {
				// True means the image is already fully prepared, with nothing left to wait for.
				if (m_toolkit.prepareImage(image, -1, -1, observer)) {
					return true;
				}
				int status = m_toolkit.checkImage(image, -1, -1, observer);
				if ((status & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0) {
					return true;
				}
				if ((status & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
					return false;
				}
				try {
					// The timeout makes the loop check the status again at least every 100 ms.
					lock.wait(100);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and gives up, reporting the image as not
					// complete.
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}
	}
}
