/*
 * Runs a three-step payment exchange with a remote service on a background thread and exposes the
 * outcome through getters. start stores the inputs and runs step 0, a loginUser request that
 * yields a session id. On success, the same thread goes straight on to step 1, an initPay request
 * that yields a payment reference and then shows a text box. commandAction reads the typed text
 * and starts a new thread at step 2, a confirmPay request. Each request is JSON built by string
 * concatenation with values passed through jsonEscape, and each reply is scanned with indexOf
 * rather than parsed; checkError turns server error messages into result codes.
 */
package com.velletra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public final class PaymentFlow implements Runnable, CommandListener {
	private MIDlet midlet;
	private Canvas canvas;
	private String boxTitle;
	private String textInput;
	private String skyCashId;
	private String credentials;
	private String sessionId;
	private String currency;
	private String toSkyCashId;
	private String paymentReference;
	private String userMessage;
	private String amountInTicks;
	private String cMessage;
	private String captchaText;
	private String okLabel;
	private String cancelLabel;
	private boolean fullScreen;
	private int step;
	/**
	 * -1 means no outcome yet. run, checkError and commandAction overwrite it with a code for each
	 * exit point, and 1000 marks a confirmed payment.
	 */
	private int resultCode = -1;
	private int displayWidth;
	private int displayHeight;
	private String errorText;
	/**
	 * Set by start and cleared on the exits of run. The step 1 success path leaves it set while
	 * the text box waits for commandAction.
	 */
	private boolean busy;
	private Thread worker;
	private Image captchaImage;
	/**
	 * Holds the 64 encoding symbols in order, so a symbol's index is its 6-bit value; decodeTable
	 * is built from it.
	 */
	private static byte[] base64Alphabet = new byte[] {(byte) 65, (byte) 66,
			(byte) 67, (byte) 68, (byte) 69, (byte) 70, (byte) 71, (byte) 72,
			(byte) 73, (byte) 74, (byte) 75, (byte) 76, (byte) 77, (byte) 78,
			(byte) 79, (byte) 80, (byte) 81, (byte) 82, (byte) 83, (byte) 84,
			(byte) 85, (byte) 86, (byte) 87, (byte) 88, (byte) 89, (byte) 90,
			(byte) 97, (byte) 98, (byte) 99, (byte) 100, (byte) 101, (byte) 102,
			(byte) 103, (byte) 104, (byte) 105, (byte) 106, (byte) 107,
			(byte) 108, (byte) 109, (byte) 110, (byte) 111, (byte) 112,
			(byte) 113, (byte) 114, (byte) 115, (byte) 116, (byte) 117,
			(byte) 118, (byte) 119, (byte) 120, (byte) 121, (byte) 122,
			(byte) 48, (byte) 49, (byte) 50, (byte) 51, (byte) 52, (byte) 53,
			(byte) 54, (byte) 55, (byte) 56, (byte) 57, (byte) 43, (byte) 47};

	/**
	 * Maps a character code to its 6-bit value, with -1 for codes outside the alphabet and -3 for
	 * the padding character '='.
	 */
	private static byte[] decodeTable = new byte[256];
	static {
		for (int i = 0; i < decodeTable.length; ++i)
			decodeTable[i] = -1;
		// A byte counter is enough here because the alphabet has only 64 entries.
		for (byte i = 0; i < base64Alphabet.length; ++i)
			decodeTable[base64Alphabet[i]] = i;
		decodeTable['='] = -3;
	}

	/**
	 * Returns false and changes nothing while an earlier flow is busy; otherwise it resets to step
	 * 0 and launches run on a new thread. skyCashId must be non-null and at least eight characters
	 * long, because substring(8) runs before the thread starts.
	 */
	public final boolean start(String skyCashId, String credentials, String toSkyCashId,
			String currency, Canvas canvas, boolean fullScreen, MIDlet midlet, String boxTitle,
			String userMessage, String cMessage, String captchaText, String okLabel, String cancelLabel,
			String amountInTicks) {
		if (this.busy) {
			return false;
		} else {
			this.busy = true;
			this.step = 0;
			this.toSkyCashId = toSkyCashId;
			if (currency == null) {
				currency = "0";
			}

			this.skyCashId = skyCashId;
			this.credentials = credentials;
			this.currency = currency;
			this.canvas = canvas;
			this.fullScreen = true;
			this.midlet = midlet;
			this.boxTitle = boxTitle;
			this.userMessage = userMessage;
			this.cMessage = cMessage;
			// Only the local is replaced, so a null this.cMessage later reaches jsonEscape and is
			// sent as the quoted text null.
			if (cMessage == null) {
				cMessage = "";
			}
			// the tagged message is built but never stored
			new StringBuffer().append(cMessage).append(" T").append(skyCashId.substring(8)).toString();
			// The screen size is read now so that the login request can report it and ask for a
			// captcha sized to the screen.
			this.displayWidth = canvas.getWidth();
			this.displayHeight = canvas.getHeight();
			this.captchaText = captchaText;
			this.okLabel = okLabel;
			this.cancelLabel = cancelLabel;
			this.amountInTicks = amountInTicks;
			this.worker = new Thread(this);
			this.worker.start();
			return true;
		}
	}

	public final boolean isBusy() {
		return this.busy;
	}

	public final String getErrorText() {
		return this.errorText;
	}

	/**
	 * Steps 0 and 1 run back to back in one call because step 0 sets step to 1 before the second
	 * check. Step 2 runs only when commandAction starts a fresh thread.
	 */
	public final void run() {
		if (this.step == 0) {
			try {
				HttpConnection connection;
				(connection = (HttpConnection) Connector
						.open(GameView
								.urlEncode("https://mars.skycash.com/tip/request")))
						.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/octet-stream");
				String prefix = "";
				String withCredentials = prefix + "{\n\t\"credentials\":\""
						+ jsonEscape(this.credentials) + "\",\n";
				String withType = withCredentials
						+ "\t\"applicationType\":\"JAVAME\",\n";
				String withLocale = withType + "\t\"locale\":\"PL\",\n";
				String withDisplay = withLocale + "\t\"displaySize\":\""
						+ this.displayWidth + "x" + this.displayHeight
						+ "\",\n";
				// For example, a 240-pixel-wide screen asks for a 240*9/10 = 216 by 30 image, sent
				// as "216x30".
				String withCaptchaSize = withDisplay
						+ "\t\"captchaImageSize\":\""
						+ this.displayWidth * 9 / 10 + "x" + 30 + "\",\n";
				String withId = withCaptchaSize + "\t\"skyCashId\":\"" + jsonEscape(this.skyCashId)
						+ "\",\n";
				String body = withId;
				// captchaText is added only when the caller passes one, as when retrying after
				// checkError reported code 1001.
				if (this.captchaText != null) {
					body = withId + "\t\"captchaText\":\"" + jsonEscape(this.captchaText)
							+ "\",\n";
				}

				String withProcedure = (body + "\t\"procedureName\":\"loginUser\"\n");
				String request = (withProcedure + "}");
				DataOutputStream output = connection.openDataOutputStream();
				byte[] bytes = request.getBytes("UTF-8");
				output.write(bytes, 0, bytes.length);
				output.flush();
				output.close();
				int responseCode;
				// The thrown Exception lands in the catch below, which sets resultCode to 3, while
				// errorText keeps the status, e.g. "rc=500".
				if ((responseCode = connection.getResponseCode()) != 200) {
					this.resultCode = 1;
					this.errorText = "rc=" + responseCode;
					throw new Exception("Connection failed\nResponseCode "
							+ responseCode);
				}

				DataInputStream input = connection.openDataInputStream();
				String response = "";
				int ch = 0;

				// Each byte becomes one char, so non-ASCII text in the reply is not decoded as
				// UTF-8; the keys searched for are plain ASCII.
				while (ch != -1) {
					if ((ch = input.read()) != -1) {
						response = response + (char) ch;
					}
				}

				input.close();
				if (!this.checkError(response)) {
					String key = "\"sessionId\":";
					int keyIndex;
					if ((keyIndex = response.indexOf(key)) == -1) {
						this.resultCode = 2;
						this.busy = false;
						return;
					}

					// The +1 skips the opening quote, so the reply must read "sessionId":"abc"
					// with no space; valueStart then points at a, and 34 is the closing quote
					// character.
					int valueStart = keyIndex + (key.length() + 1);
					int valueEnd;
					if ((valueEnd = response.indexOf(34, valueStart)) == -1) {
						this.resultCode = 2;
						this.busy = false;
						return;
					}

					this.sessionId = response.substring(valueStart, valueEnd);
					connection.close();
					this.step = 1;
				} else {
					// Keeps 1001 (captcha needed) and 14 (not authorized) from checkError and
					// turns every other error into 1.
					if (this.resultCode != 1001
							&& this.resultCode != 14) {
						this.resultCode = 1;
					}

					this.busy = false;
					return;
				}
			} catch (Exception e) {
				// A connection that cannot be made gives code 1; every other failure in this step
				// gives code 3.
				if (e instanceof ConnectionNotFoundException) {
					this.resultCode = 1;
				} else {
					this.resultCode = 3;
				}

				e.printStackTrace();
				this.busy = false;
				return;
			}
		}

		if (this.step == 1) {
			try {
				HttpConnection connection;
				(connection = (HttpConnection) Connector
						.open(GameView
								.urlEncode("https://mars.skycash.com/tip/request")))
						.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/octet-stream");
				DataOutputStream output = connection.openDataOutputStream();
				String body = "{\n";
				body = body + "\t\"cMessage\":\""
						+ jsonEscape(this.cMessage) + "\",\n";
				String withSession = body + "\t\"sessionId\":\"" + jsonEscape(this.sessionId)
						+ "\",\n";
				withSession = withSession + "\t\"currency\":\"" + jsonEscape(this.currency)
						+ "\",\n";
				String withAccounts = withSession + "\t\"toSkyCashId\":\""
						+ jsonEscape(this.toSkyCashId) + "\",\n";
				withAccounts = withAccounts + "\t\"fromSkyCashId\":\""
						+ jsonEscape(this.skyCashId) + "\",\n";
				// amountInTicks is optional and leaves the key out when null.
				if (this.amountInTicks != null) {
					withAccounts = withAccounts + "\t\"amountInTicks\":\""
							+ jsonEscape(this.amountInTicks) + "\",\n";
				}

				String withProcedure = (withAccounts + "\t\"procedureName\":\"initPay\"\n");
				String request = (withProcedure + "}");
				byte[] bytes = request.getBytes("UTF-8");
				output.write(bytes, 0, bytes.length);
				output.close();
				int responseCode;
				if ((responseCode = connection.getResponseCode()) != 200) {
					this.resultCode = 5;
					this.errorText = new StringBuffer().append("rc=").append(
							responseCode).toString();
					throw new Exception("Connection failed");
				}

				DataInputStream input = connection.openDataInputStream();
				String response = "";
				int ch = 0;

				while (ch != -1) {
					if ((ch = input.read()) != -1) {
						response = response + (char) ch;
					}
				}

				input.close();
				boolean checkError = this.checkError(response);

				if (!checkError) {
					String key = "\"payReference\":";

					int keyIndex;
					if ((keyIndex = response.indexOf(key)) == -1) {
						this.resultCode = 6;
						this.busy = false;
						return;
					}

					int valueStart = keyIndex + (key.length() + 1);
					int valueEnd;
					if ((valueEnd = response.indexOf(34, valueStart)) == -1) {
						this.resultCode = 6;
						this.busy = false;
						return;
					}

					this.paymentReference = response.substring(valueStart,
							valueEnd);
					String acceptedKey = "\"accepted\":";

					int acceptedIndex;
					if ((acceptedIndex = response.indexOf(acceptedKey)) == -1) {
						this.resultCode = 6;
						this.busy = false;
						return;
					}

					// The accepted value is unquoted, so it is read up to the next newline (10); a
					// reply without a line break after it ends with code 6.
					int acceptedStart = acceptedIndex + acceptedKey.length();
					int lineEnd;
					if ((lineEnd = response.indexOf(10, acceptedStart)) == -1) {
						this.resultCode = 6;
						this.busy = false;
						return;
					}

					if (response.substring(acceptedStart, lineEnd).startsWith(
							"false")) {
						this.resultCode = 8;
						this.busy = false;
						return;
					}

					connection.close();
					// TextBox takes a maximum size of 4 characters and the password constraint
					// 65536. The OK-type (4) and cancel-type (3) commands both report to
					// commandAction, and run returns with busy still true.
					TextBox box;
					(box = new TextBox(this.boxTitle, "", 4, 65536))
							.addCommand(new Command(this.okLabel, 4, 1));
					Command cancelCommand;
					box.addCommand(cancelCommand = new Command(this.cancelLabel, 3,
							1));
					box.setCommandListener(this);
					Display.getDisplay(this.midlet).setCurrent(box);
				} else {
					// Only 14 survives from checkError here; every other error becomes 5.
					if (this.resultCode != 14) {
						this.resultCode = 5;
					}

					this.busy = false;
					return;
				}
			} catch (Exception e) {
				if (e instanceof ConnectionNotFoundException) {
					this.resultCode = 5;
				} else {
					this.resultCode = 6;
				}

				e.printStackTrace();
				this.busy = false;
				return;
			}
		}

		if (this.step == 2) {
			try {
				HttpConnection connection;
				(connection = (HttpConnection) Connector
						.open(GameView
								.urlEncode("https://mars.skycash.com/tip/request")))
						.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/octet-stream");
				DataOutputStream output = connection.openDataOutputStream();
				String body = "{\n";
				body = body + "\t\"userSpecifiedMessage\":\""
						+ jsonEscape(this.userMessage) + "\",\n";
				body = body + "\t\"cMessage\":\""
						+ jsonEscape(this.cMessage) + "\",\n";
				body = body + "\t\"paymentReference\":\""
						+ jsonEscape(this.paymentReference) + "\",\n";
				// The text typed into the box is sent as the credentials of the confirmation.
				body = body + "\t\"credentials\":\""
						+ jsonEscape(this.textInput) + "\",\n";
				body = body + "\t\"notify\":false,\n";
				String withSession = body
						+ "\t\"sessionId\":\"" + jsonEscape(this.sessionId) + "\",\n";
				String withProcedure = (withSession
						+ "\t\"procedureName\":\"confirmPay\"\n");
				String request = (withProcedure + "}");
				byte[] bytes = request.getBytes("UTF-8");
				output.write(bytes, 0, bytes.length);
				output.close();
				int responseCode;
				if ((responseCode = connection.getResponseCode()) != 200) {
					this.resultCode = 10;
					this.errorText = new StringBuffer().append("rc=").append(
							responseCode).toString();
					throw new Exception("Connection failed");
				}

				DataInputStream input = connection.openDataInputStream();
				String response = "";
				int ch = 0;

				while (ch != -1) {
					if ((ch = input.read()) != -1) {
						response = response + (char) ch;
					}
				}

				input.close();
				boolean checkError = this.checkError(response);

				if (!checkError) {
					String key = "\"result\":";

					int keyIndex;
					if ((keyIndex = response.indexOf(key)) == -1) {
						this.resultCode = 6;
						this.busy = false;
						return;
					}

					// There is no +1 here because the value is compared together with its quotes,
					// as "\"ok\"".
					int valueStart = keyIndex + key.length();
					int lineEnd;
					if ((lineEnd = response.indexOf(10, valueStart)) == -1) {
						this.resultCode = 6;
						this.busy = false;
						return;
					}

					if (response.substring(valueStart, lineEnd).startsWith(
							"\"ok\"")) {
						this.resultCode = 1000;
						this.busy = false;
					} else {
						this.resultCode = 13;
						this.busy = false;
						return;
					}
				} else {
					// Not authorized at confirmation becomes 1004, and any other code checkError
					// set, such as 1003, is replaced by 10.
					if (this.resultCode != 14) {
						this.resultCode = 10;
					} else {
						this.resultCode = 1004;
					}

					this.busy = false;
					return;
				}
			} catch (Exception e) {
				if (e instanceof ConnectionNotFoundException) {
					this.resultCode = 10;
				} else {
					this.resultCode = 11;
				}

				e.printStackTrace();
				this.busy = false;
				return;
			}
		}

	}

	/**
	 * An OK-type command (4) copies the typed text and starts step 2. Any other command records 12
	 * and does not restart the flow. In both cases the game canvas is shown again.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == 4) {
			this.textInput = ((TextBox) displayable).getString();
			this.step = 2;
			this.worker = new Thread(this);
			this.worker.start();
		} else {
			this.resultCode = 12;
		}

		Display.getDisplay(this.midlet).setCurrent(this.canvas);
		this.canvas.setFullScreenMode(this.fullScreen);
	}

	/**
	 * Returns true when the reply holds a recognised error message, or an unrecognised non-empty
	 * one. It returns false when there is no errorMessage key, no closing quote, or an empty
	 * message, so run then treats the reply as a success.
	 */
	private boolean checkError(String response) {
		String key = "\"errorMessage\":";
		int keyIndex;
		if ((keyIndex = response.indexOf(key)) == -1) {
			return false;
		} else {
			int valueStart = keyIndex + (key.length() + 1);
			int valueEnd;
			if ((valueEnd = response.indexOf(34, valueStart)) == -1) {
				return false;
			} else {
				this.errorText = response.substring(valueStart, valueEnd);
				// An unrecognised message counts as an error only if it has at least one
				// character, e.g. "errorMessage":"" gives false.
				boolean hasMessage = valueEnd > valueStart;
				String additionalKey = "\"additionalMessage\"";
				int additionalIndex;
				if ((additionalIndex = response.indexOf(additionalKey)) != -1) {
					int additionalStart = additionalIndex + (additionalKey.length() + 1);
					int additionalEnd;
					if ((additionalEnd = response.indexOf(34, additionalStart)) != -1) {
						response.substring(additionalStart, additionalEnd);
					}
				}

				// Known messages set codes 1003 for not enough money, 1001 for captcha, 1002 for
				// monthly or daily limit, and 14 for not authorized.
				String captchaKey = "CAPTCHA_REQUIRED_MSG";
				if (this.errorText.equals("NOT_ENOUGH_MONEY_MSG")) {
					this.resultCode = 1003;
				} else if (this.errorText.equals(captchaKey)) {
					try {
						// The image is taken as the first string in the first array, so +2 skips
						// the bracket and the opening quote, and the next quote ends it.
						int imageStart = response.indexOf("[");
						imageStart += 2;
						this.captchaImage = decodeBase64Image(response, imageStart,
								response.indexOf(34, imageStart));
						this.resultCode = 1001;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!this.errorText
						.equals("MONTHLY_LIMIT_EXCEEDED_MSG")
						&& !this.errorText
								.equals("DAILY_LIMIT_EXCEEDED_MSG")) {
					if (this.errorText.equals("NOT_AUTHORIZED_MSG")) {
						this.resultCode = 14;
					} else {
						return hasMessage;
					}
				} else {
					this.resultCode = 1002;
				}

				return true;
			}
		}
	}

	public final Image getCaptchaImage() {
		return this.captchaImage;
	}

	/**
	 * Turns each group of four symbols into up to three bytes and builds an Image from them.
	 * end-start must be a multiple of four. Any exception, such as reading past the string or a
	 * char above 255, gives null.
	 */
	private static Image decodeBase64Image(String data, int start, int end) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bytes);

		try {
			int[] quad = new int[4];

			for (int pos = start; pos < end; pos += 4) {
				quad[0] = decodeTable[data.charAt(pos)];
				quad[1] = decodeTable[data.charAt(pos + 1)];
				quad[2] = decodeTable[data.charAt(pos + 2)];
				quad[3] = decodeTable[data.charAt(pos + 3)];
				// For values 19,22,5,46, the first byte is 19<<2|22>>4 = 77, the second is 352|1 =
				// 353, and the third is 320|46 = 366. write keeps only the low 8 bits, giving 97
				// and 110.
				output.write(quad[0] << 2 & 255 | quad[1] >> 4 & 255);
				// A padding symbol third stops after one byte, and a padding symbol fourth stops
				// after two.
				if (quad[2] != -3) {
					output.write(quad[1] << 4 | quad[2] >> 2);
					if (quad[3] != -3) {
						output.write(quad[2] << 6 | quad[3]);
					}
				}
			}

			output.close();
			ByteArrayInputStream imageInput;
			Image image = Image
					.createImage(imageInput = new ByteArrayInputStream(bytes
							.toByteArray()));
			return image;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String jsonEscape(String value) {
		if (value == null) {
			return "null";
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < value.length(); ++i) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				String hex = Integer.toHexString(c);
				out.append("\\u");
				for (int j = hex.length(); j < 4; ++j) {
					out.append('0');
				}
				out.append(hex);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	public final int getResultCode() {
		return this.resultCode;
	}
}
