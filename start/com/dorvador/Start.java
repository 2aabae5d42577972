package com.dorvador;

import android.app.Activity;

import com.dorvador.stub.StubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B -Pstart test): starts the stand-in web service, points the app at it,
 * lets Robolectric create DorvaDorApplication and launch LaunchPlayer from the manifest, follows it
 * to the screen it opens, prints what that screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = Host.newDeviceWithServer();
		try {
			Activity launcher = Robolectric.buildActivity(LaunchPlayer.class).setup().get();
			Activity screen = Host.follow(launcher);
			Host.idleUntil(() -> false);
			System.out.println("== " + screen.getClass().getName() + " : " + screen.getTitle());
			System.out.println(Host.texts(screen.getWindow().getDecorView()));
			File png = new File("target/start.png");
			Host.screenshot(screen, png);
			System.out.println("== screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
