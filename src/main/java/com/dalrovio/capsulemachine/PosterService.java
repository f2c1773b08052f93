/*
 * Renders three 256x256 PNG textures for each machine into rendered/<id>: a solid body, a
 * two-colour capsule and a poster. The images are written to a temporary staging directory and
 * then moved over the published files. Existing files are backed up first so a failed move can be
 * rolled back.
 */
package com.dalrovio.capsulemachine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

public final class PosterService {
	private PosterService() {}

	/**
	 * If the rendered directory cannot be created, nothing is rendered. A failure for one machine
	 * is logged and the rest still render.
	 */
	public static void reload() {
		try {
			Files.createDirectories(renderedDirectory());
			for (var definition : ScriptLoader.all()) {
				try { compose(definition); } catch (IOException failure) {
					CapsuleMachine.LOG.warn("Could not compose poster for {}", definition.id(), failure);
				}
			}
		} catch (IOException failure) {
			CapsuleMachine.LOG.warn("Could not prepare capsule posters", failure);
		}
	}

	public static void compose(MachineDefinition definition) throws IOException {
		Path directory = renderedDirectory().resolve(definition.id());
		Files.createDirectories(directory);
		// Every image is rendered before anything is published, so a render failure leaves the
		// current textures as they were.
		Path staging = Files.createTempDirectory(directory, ".compose-");
		String[] names = {"machine_body.png", "capsule_body.png", "poster.png"};
		boolean[] existed = new boolean[names.length];
		int published = 0;
		boolean keepBackups = false;
		try {
			renderSolid(definition.machineBodyColor(), staging.resolve(names[0]));
			renderCapsule(definition.capsuleItemColor1(), definition.capsuleItemColor2(), staging.resolve(names[1]));
			renderPoster(definition, staging.resolve(names[2]));
			// Backups are taken before any move. An existing path that is not a regular file stops
			// the run before anything is replaced.
			for (int i = 0; i < names.length; i++) {
				Path existing = directory.resolve(names[i]);
				existed[i] = Files.exists(existing);
				if (existed[i]) {
					if (!Files.isRegularFile(existing)) {
						throw new IOException("Existing texture is not a regular file: " + existing);
					}
					Files.copy(existing, staging.resolve("backup-" + names[i]));
				}
			}
			try {
				for (String name : names) {
					Files.move(staging.resolve(name), directory.resolve(name), StandardCopyOption.REPLACE_EXISTING);
					published++;
				}
			} catch (IOException move) {
				// `published` counts the moves that completed, so the name that failed is at that
				// index. The rollback includes it, because a failed move may already have replaced
				// the target. For example, if the second move fails, entries 1 and 0 are restored
				// from backup, or deleted if they did not exist before.
				for (int i = Math.min(published, names.length - 1); i >= 0; i--) {
					try {
						if (existed[i]) Files.move(staging.resolve("backup-" + names[i]), directory.resolve(names[i]), StandardCopyOption.REPLACE_EXISTING);
						else Files.deleteIfExists(directory.resolve(names[i]));
					} catch (IOException revert) {
						// If any restore fails, the backups stay in staging so the old textures
						// can still be recovered.
						keepBackups = true;
						move.addSuppressed(revert);
					}
				}
				throw move;
			}
		} finally {
			// After a successful publish the staged images have already moved, so deleting them
			// does nothing. Backups are removed unless a restore failed.
			for (String name : names) {
				try {
					Files.deleteIfExists(staging.resolve(name));
					if (!keepBackups) Files.deleteIfExists(staging.resolve("backup-" + name));
				} catch (IOException cleanup) {
					CapsuleMachine.LOG.warn("Could not remove staged texture {} for {}", name, definition.id(), cleanup);
				}
			}
			if (keepBackups) {
				CapsuleMachine.LOG.error("Texture restoration failed for {}; retained backups in {}", definition.id(), staging);
			} else {
				try {
					// This succeeds only when staging is empty. If it fails, the failure is logged
					// and the error is not passed on.
					Files.deleteIfExists(staging);
				} catch (IOException cleanup) {
					CapsuleMachine.LOG.warn("Could not remove texture staging directory for {}", definition.id(), cleanup);
				}
			}
		}
	}

	private static Path renderedDirectory() {
		return ScriptLoader.directory().resolve("rendered");
	}

	private static void renderSolid(String color, Path target) throws IOException {
		var image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		// A blank colour falls back to the default body colour.
		fill(image, opaqueColor(color, ScriptLoader.DEFAULT_MACHINE_BODY_COLOR), 0, 0, 256, 256);
		ImageIO.write(image, "PNG", target.toFile());
	}

	private static void renderCapsule(String first, String second, Path target) throws IOException {
		var image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		// Rows 0 to 127 take the first colour and rows 128 to 255 take the second.
		fill(image, opaqueColor(first, ScriptLoader.DEFAULT_CAPSULE_ITEM_COLOR), 0, 0, 256, 128);
		fill(image, opaqueColor(second, ScriptLoader.DEFAULT_CAPSULE_ITEM_COLOR), 0, 128, 256, 128);
		ImageIO.write(image, "PNG", target.toFile());
	}

	/**
	 * The poster stays fully transparent unless the machine uses a poster and <id>.png exists,
	 * decodes, and is exactly 256x156. The image is drawn at y 50, so it fills rows 50 to 205.
	 */
	private static void renderPoster(MachineDefinition definition, Path target) throws IOException {
		var image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		if (definition.usePoster()) {
			Path poster = ScriptLoader.directory().resolve(definition.id() + ".png");
			if (Files.isRegularFile(poster)) {
				BufferedImage loaded = ImageIO.read(poster.toFile());
				if (loaded == null || loaded.getWidth() != 256 || loaded.getHeight() != 156) {
					CapsuleMachine.LOG.warn("Poster {} must be exactly 256x156; using transparent #missing", poster.getFileName());
				} else {
					Graphics2D graphics = image.createGraphics();
					graphics.drawImage(loaded, 0, 50, null);
					graphics.dispose();
				}
			}
		}
		ImageIO.write(image, "PNG", target.toFile());
	}

	/**
	 * A null or blank colour leaves that area transparent.
	 */
	private static void fill(BufferedImage image, String color, int x, int y, int width, int height) {
		if (color == null || color.isBlank()) return;
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.decode(color));
		graphics.fillRect(x, y, width, height);
		graphics.dispose();
	}

	private static String opaqueColor(String color, String fallback) {
		return color != null && !color.isBlank() ? color : fallback;
	}
}
