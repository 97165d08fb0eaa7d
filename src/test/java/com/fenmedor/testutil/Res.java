/*
 * Finds test resources on the class path.
 */
package com.fenmedor.testutil;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;

/** Test resources by name: their file and their text. */
public final class Res {

	public static File file(String name) {
		try {
			// A missing name makes getResource return null and this throw; File also accepts only
			// file: URIs.
			return new File(Res.class.getResource("/" + name).toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String text(String name) throws IOException {
		return Files.readString(file(name).toPath());
	}
}
