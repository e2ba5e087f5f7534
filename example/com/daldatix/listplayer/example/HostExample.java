/*
 * Reads the script file named by the script system property, default example/demo.txt, and feeds
 * its lines in order to one Host, on a 360x640 dp screen with native graphics so drawn pixels are
 * real.
 */
package com.daldatix.listplayer.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the script file named by -Dscript as the page of an app would, e.g.
 * mvn -q test -Dtest=HostExample -Dscript=example/demo.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/demo.txt")))) {
            host.run(line);
        }
    }
}
