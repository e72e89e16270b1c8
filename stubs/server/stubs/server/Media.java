// Stand-in for the content server the apps talk to; not the real server.
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The server's own media and text formats: the Aes text format it shares with the app, the
 * ViewStatesInC cookie value, solid-colour PNG images and a WAV tone.
 */
class Media {
	static byte[] md5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5hex(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : md5(text))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** AES/CBC/PKCS5Padding; key and IV are both MD5(password); standard Base64 in one line. */
	static String encrypt(String text, String password) {
		try {
			byte[] key = md5(password == null ? "" : password);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Cookie value telling a client it may read every article: encrypted key, then the flag. */
	static String viewStates(String issuedId) {
		String key = issuedId + "Oner";
		String prefix = encrypt(md5hex(key), key).replaceAll("\\s", "").replace("=", "");
		return prefix + encrypt("{\"ReadAllArticles\":1}", key);
	}

	/** A PNG of one colour, drawn at base size and scaled to the asked size (0 = keep ratio). */
	static byte[] png(int rgb, int baseWidth, int baseHeight, int width, int height) throws Exception {
		if (width <= 0 && height <= 0) {
			width = baseWidth;
			height = baseHeight;
		} else if (height <= 0) {
			height = Math.max(1, Math.round(width * (float) baseHeight / baseWidth));
		} else if (width <= 0) {
			width = Math.max(1, Math.round(height * (float) baseWidth / baseHeight));
		}
		width = Math.min(width, 2048);
		height = Math.min(height, 2048);
		BufferedImage base = new BufferedImage(baseWidth, baseHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = base.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, baseWidth, baseHeight);
		g.dispose();
		BufferedImage out = base;
		if (width != baseWidth || height != baseHeight) {
			out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(base, 0, 0, width, height, null);
			g.dispose();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "png", bytes);
		return bytes.toByteArray();
	}

	/** Colour of a named image, taken from its name so each image keeps its own colour. */
	static int colour(String name) {
		float hue = Math.floorMod(name.hashCode(), 360) / 360f;
		return Color.HSBtoRGB(hue, 0.45f, 0.85f) & 0xffffff;
	}

	/** A 440 Hz tone as 8 kHz 8-bit mono WAV, fading out over its last tenth. */
	static byte[] tone(double seconds) {
		int rate = 8000;
		int samples = (int) (rate * seconds);
		ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples);
		wav.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
		wav.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
		wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
		for (int i = 0; i < samples; i++) {
			double fade = Math.min(1.0, (samples - i) / (samples * 0.1));
			wav.put((byte) (128 + Math.round(90 * fade * Math.sin(2 * Math.PI * 440 * i / rate))));
		}
		return wav.array();
	}
}
