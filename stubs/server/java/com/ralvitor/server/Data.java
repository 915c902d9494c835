package com.ralvitor.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Reads the content files in stubs/server/data (folder from the property bpal.data). */
public final class Data {
	private Data() {}

	public static Path dir() {
		return Paths.get(System.getProperty("bpal.data", "stubs/server/data"));
	}

	public static byte[] bytes(String file) throws IOException {
		return Files.readAllBytes(dir().resolve(file));
	}

	public static String text(String file) throws IOException {
		return new String(bytes(file), StandardCharsets.UTF_8);
	}

	/** The rows of a tab-separated file, without blank lines and lines starting with #. */
	public static List<String[]> rows(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(dir().resolve(file), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) continue;
				rows.add(line.split("\t", -1));
			}
		} catch (IOException e) {
			throw new IllegalStateException("data file " + file, e);
		}
		return rows;
	}
}
