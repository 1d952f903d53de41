/*
 * Runs a three-step payment against one HTTP endpoint on background threads, with results polled
 * by the caller. pay stores the inputs and starts run, which logs in to get a session ID, falls
 * through to an initPay request that returns a payment reference, then shows a PIN TextBox and
 * ends. commandAction starts a second thread for the confirmPay request when the user confirms, or
 * ends the payment on cancel. The fields action, sending and result are shared across these
 * threads: action picks the step run performs, sending blocks a new pay until an outcome is
 * reached, and result ends as one of the public codes. Replies are not parsed as JSON; isError and
 * run search them for quoted marker strings.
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
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class SkyCashClient implements CommandListener, Runnable
{

	/**
	 * Every step posts to this one address after DispManager.convertToUrlForm; the procedureName
	 * field in each body tells the steps apart.
	 */
	private static final String SKY_CASH_URL="https://mars.skycash.com/tip/request";

	private MIDlet midlet;
	private Canvas returnCanvas;
	private String enterPINMessage;
	/**
	 * Filled from the TextBox by commandAction and sent as credentials in the confirm step.
	 */
	private String PIN;

	private String user;
	private String password;
	/**
	 * Obtained by the login step and sent again in the pay and confirm steps.
	 */
	private String seesionId;
	private String currency;
	private String toSkyCashId;
	private String payReference;
	private String cmessage;
	private String message;
	private String captchaText;
	private String ok;
	private String cancel;
	private boolean fullCanvas;

	/**
	 * Set to ACTION_LOGIN by pay, to ACTION_PAY after a successful login within the same run, and
	 * to ACTION_CONFIRM_PAY by commandAction.
	 */
	private int action;

	/**
	 * -1 while no outcome is known; reset to -1 by each pay call.
	 */
	private int result=-1;
	private int screenWidth;
	private int screenHeight;

	private String readableErrorMessage;
	private String serverErrorMessage;

	/**
	 * True from pay until a step fails or ends the flow; it stays true while the PIN TextBox is
	 * shown.
	 */
	private boolean sending;

	private Thread thread;

	/**
	 * Returns false and changes nothing while a payment is already running. Canvas size is read
	 * here because the login body reports it. A null currency is sent as "0". Returns at once; the
	 * caller watches isSending and getResult.
	 */
	public boolean pay(String user,String password,String toSkyCashId,String currency,Canvas c,boolean fullCanvas,MIDlet midlet,String enterPINMessage,String message,String cmessage,String captchaText,String ok,String cancel)
	{
		if (sending)
			return false;
		sending=true;
		result=-1;
		action=ACTION_LOGIN;

		this.toSkyCashId=toSkyCashId;

		if (currency==null)
			currency="0";
		this.user=user;
		this.password=password;
		this.currency=currency;
		this.returnCanvas=c;
		this.fullCanvas=fullCanvas;
		this.midlet=midlet;
		this.enterPINMessage=enterPINMessage;
		this.message=message;
		this.cmessage=cmessage;
		screenWidth=c.getWidth();
		screenHeight=c.getHeight();
		this.captchaText=captchaText;
		this.ok=ok;
		this.cancel=cancel;

		thread=new Thread(this);
		thread.start();

		return true;
	}

	public boolean isSending()
	{
		return sending;
	}

	public String getReadableErrorMessage()
	{
		return readableErrorMessage;
	}

	public String getServerErrorMessage()
	{
		return serverErrorMessage;
	}

	private Image captcha;
	/**
	 * Last exception caught by run, kept for inspection.
	 */
	Exception exc;
	/**
	 * The three if blocks run in order on one thread, so a successful login flows straight into
	 * the pay step. After the pay step shows the TextBox this thread ends, and the confirm step
	 * runs later on the thread started by commandAction.
	 */
	public void run()
	{

		if (action==ACTION_LOGIN)
		{
			try
			{
				HttpConnection c=(HttpConnection)Connector.open(DispManager.convertToUrlForm(SKY_CASH_URL));
				c.setRequestMethod(HttpConnection.POST);
				c.setRequestProperty("Content-Type","application/octet-stream");
				String request="";
				request+="{\n\t\"credentials\":\""+jsonEscape(password)+"\",\n";
				request+="\t\"applicationType\":\""+"JAVAME"+"\",\n";
				request+="\t\"locale\":\""+"PL"+"\",\n";
				request+="\t\"displaySize\":\""+screenWidth+"x"+screenHeight+"\",\n";
				// Asks for a captcha 90% of the screen wide and 30 pixels high, e.g. 216x30 on a
				// 240-pixel-wide screen.
				request+="\t\"captchaImageSize\":\""+(screenWidth*9/10)+"x"+30+"\",\n";
				request+="\t\"skyCashId\":\""+jsonEscape(user)+"\",\n";
				// Only present on a retry after CAPTCHA_REQUIRED, when the caller passes the text
				// typed from getCaptcha.
				if (captchaText!=null) request+="\t\"captchaText\":\""+jsonEscape(captchaText)+"\",\n";
				request+="\t\"procedureName\":\""+"loginUser"+"\"\n";
				request+="}";
				DataOutputStream dos=c.openDataOutputStream();

				final byte b[]=request.getBytes("UTF-8");
				dos.write(b,0,b.length);
				dos.flush();
				dos.close();

				// The exception thrown here reaches the catch below, which sets result to
				// LOGIN_EXCEPTION; the status code stays in serverErrorMessage.
				int rc=c.getResponseCode();
				if (rc!=HttpConnection.HTTP_OK)
				{
					result=LOGIN_CONNECTION_FAILED;
					serverErrorMessage="rc="+rc;
					throw new Exception("Connection failed\nResponseCode "+rc);
				}

				DataInputStream dis=c.openDataInputStream();

				// Each byte is appended as one char, so multi-byte UTF-8 text is not combined into
				// single characters.
				String s="";
				int i=0;
				while (i!=-1)
				{
					i=dis.read();
					if (i!=-1)
						s+=(char)i;
				}

				dis.close();

				if (isError(s))
				{
					// isError may already have set a specific code; in this step only
					// NOT_AUTHORIZED and CAPTCHA_REQUIRED are kept, and every other error becomes
					// LOGIN_CONNECTION_FAILED.
					if (result!=NOT_AUTHORIZED&&result!=CAPTCHA_REQUIRED)
						result=LOGIN_CONNECTION_FAILED;
					sending=false;
					return;
				}

				final String SESSION_MARKER="\"sessionId\":";

				int pos=s.indexOf(SESSION_MARKER);
				if (pos==-1)
				{
					result=LOGIN_NO_SESSION_ID_OBTAINED;
					sending=false;
					return;
				}
				// The +1 skips the opening quote, which assumes no space after the colon: for
				// "sessionId":"abc", pos lands on a and endPos on the closing quote, giving abc.
				pos=pos+SESSION_MARKER.length()+1;
				int endPos=s.indexOf('\"',pos);
				if (endPos==-1)
				{
					result=LOGIN_NO_SESSION_ID_OBTAINED;
					sending=false;
					return;
				}

				seesionId=s.substring(pos,endPos);
				c.close();
				// Lets the pay block below run in this same thread.
				action=ACTION_PAY;

			} catch (Exception e)
			{
				if (e instanceof ConnectionNotFoundException)
					result=LOGIN_CONNECTION_FAILED;
				else
					result=LOGIN_EXCEPTION;
				exc=e;
				e.printStackTrace();
				sending=false;
				return;
			}
		}//if action login

		if (action==ACTION_PAY)
		{
			try
			{
				HttpConnection c=(HttpConnection)Connector.open(DispManager.convertToUrlForm(SKY_CASH_URL));
				c.setRequestMethod(HttpConnection.POST);
				c.setRequestProperty("Content-Type","application/octet-stream");

				DataOutputStream dos=c.openDataOutputStream();

				String request="{\n";
				request+="\t\"sessionId\":\""+seesionId+"\",\n";
				request+="\t\"currency\":\""+jsonEscape(currency)+"\",\n";
				request+="\t\"toSkyCashId\":\""+jsonEscape(toSkyCashId)+"\",\n";
				request+="\t\"fromSkyCashId\":\""+jsonEscape(user)+"\",\n";
				request+="\t\"procedureName\":\""+"initPay"+"\"\n";
				request+="}";

				byte[] b=request.getBytes("UTF-8");
				dos.write(b,0,b.length);

				dos.close();

				int rc=c.getResponseCode();
				if (rc!=HttpConnection.HTTP_OK)
				{
					result=PAY_CONNECTION_FAILED;
					serverErrorMessage="rc="+rc;
					throw new Exception("Connection failed");
				}

				DataInputStream dis=c.openDataInputStream();

				String s="";
				int i=0;

				while (i!=-1)
				{
					i=dis.read();
					if (i!=-1)
						s+=(char)i;
				}

				dis.close();

				if (isError(s))
				{
					// In this step NOT_AUTHORIZED, NOT_ENOUGH_MONEY and PAY_LIMIT_EXCEEDED from
					// isError are kept; any other error becomes PAY_CONNECTION_FAILED.
					if (result!=NOT_AUTHORIZED&&result!=NOT_ENOUGH_MONEY&&result!=PAY_LIMIT_EXCEEDED)
						result=PAY_CONNECTION_FAILED;
					sending=false;
					return;
				}

				final String PAY_REFERENCE_MARKER="\"payReference\":";
				int pos=s.indexOf(PAY_REFERENCE_MARKER);
				if (pos==-1)
				{
					result=PAY_EXCEPTION;
					sending=false;
					return;
				}
				pos=pos+PAY_REFERENCE_MARKER.length()+1;
				int endPos=s.indexOf('\"',pos);
				if (endPos==-1)
				{
					result=PAY_EXCEPTION;
					sending=false;
					return;
				}

				payReference=s.substring(pos,endPos);

				final String ACCEPTED_MARKER="\"accepted\":";

				pos=s.indexOf(ACCEPTED_MARKER);
				if (pos==-1)
				{
					result=PAY_EXCEPTION;
					sending=false;
					return;
				}
				// No +1 here because the value is an unquoted boolean; it is read up to the next
				// newline, so a reply without a newline after it gives PAY_EXCEPTION.
				pos=pos+ACCEPTED_MARKER.length();
				endPos=s.indexOf('\n',pos);
				if (endPos==-1)
				{
					result=PAY_EXCEPTION;
					sending=false;
					return;
				}
				String acceptedString=s.substring(pos,endPos);

				// Only a value starting with false stops the flow; anything else is taken as
				// accepted.
				if (acceptedString.startsWith("false"))
				{
					result=PAY_NOT_ACCEPTED;
					sending=false;
					return;
				}

				c.close();

				// The PIN entry is limited to 4 characters and masked; commandAction receives its
				// OK or cancel.
				final TextBox tb=new TextBox(enterPINMessage,"",4,TextField.PASSWORD);

				Command com1=new Command(ok,Command.OK,1);
				Command com2=new Command(cancel,Command.CANCEL,1);
				tb.addCommand(com1);
				tb.addCommand(com2);
				tb.setCommandListener(this);
				Display.getDisplay(midlet).setCurrent(tb);

			} catch (Exception e)
			{
				if (e instanceof ConnectionNotFoundException)
					result=PAY_CONNECTION_FAILED;
				else
					result=PAY_EXCEPTION;
				exc=e;
				e.printStackTrace();
				sending=false;
				return;
			}
		}//if PAY

		if (action==ACTION_CONFIRM_PAY)
		{
			try
			{
				HttpConnection c=(HttpConnection)Connector.open(DispManager.convertToUrlForm(SKY_CASH_URL));
				c.setRequestMethod(HttpConnection.POST);
				c.setRequestProperty("Content-Type","application/octet-stream");
				DataOutputStream dos=c.openDataOutputStream();
				String request="{\n";
				request+="\t\"userSpecifiedMessage\":\""+jsonEscape(message)+"\",\n";
				request+="\t\"cmessage\":\""+jsonEscape(cmessage)+"\",\n";
				request+="\t\"paymentReference\":\""+payReference+"\",\n";
				request+="\t\"credentials\":\""+jsonEscape(PIN)+"\",\n";
				request+="\t\"notify\":false,\n";
				request+="\t\"sessionId\":\""+seesionId+"\",\n";
				request+="\t\"procedureName\":\""+"confirmPay"+"\"\n";
				request+="}";

				byte[] b=request.getBytes("UTF-8");
				dos.write(b,0,b.length);

				dos.close();

				int rc=c.getResponseCode();
				if (rc!=HttpConnection.HTTP_OK)
				{
					result=CONFIRM_PAY_CONNECTION_FAILED;
					serverErrorMessage="rc="+rc;
					throw new Exception("Connection failed");
				}

				DataInputStream dis=c.openDataInputStream();

				String s="";
				int i=0;

				while (i!=-1)
				{
					i=dis.read();
					if (i!=-1)
						s+=(char)i;
				}

				dis.close();

				if (isError(s))
				{
					// An authorization failure at this step means the PIN was rejected, so it is
					// reported as WRONG_PIN.
					if (result==NOT_AUTHORIZED)
						result=WRONG_PIN;
					else if (result!=NOT_ENOUGH_MONEY&&result!=PAY_LIMIT_EXCEEDED)
						result=CONFIRM_PAY_CONNECTION_FAILED;
					sending=false;
					return;
				}

				final String RESULT_MARKER="\"result\":";
				int pos=s.indexOf(RESULT_MARKER);
				if (pos==-1)
				{
					result=PAY_EXCEPTION;
					sending=false;
					return;
				}
				pos=pos+RESULT_MARKER.length();
				int endPos=s.indexOf('\n',pos);
				if (endPos==-1)
				{
					result=PAY_EXCEPTION;
					sending=false;
					return;
				}
				String acceptedString=s.substring(pos,endPos);

				// The value must start with a quoted ok, e.g. "result":"ok" followed by a newline;
				// any other value gives CONFIRM_PAY_NOT_ACCEPTED.
				if (acceptedString.startsWith("\"ok\""))
				{
					result=OK;
					sending=false;
					return;
				}

				result=CONFIRM_PAY_NOT_ACCEPTED;
				sending=false;

			} catch (Exception e)
			{
				if (e instanceof ConnectionNotFoundException)
					result=CONFIRM_PAY_CONNECTION_FAILED;
				else
					result=CONFIRM_PAY_EXCEPTION;
				e.printStackTrace();
				exc=e;
				sending=false;
				return;
			}
		}
	}

	// escapes quotes and backslashes so a value cannot break out of its JSON string
	private static String jsonEscape(String value)
	{
		if (value==null)
			return null;
		StringBuffer sb=new StringBuffer();
		for (int i=0;i<value.length();i++)
		{
			char ch=value.charAt(i);
			if (ch=='\"'||ch=='\\')
				sb.append('\\');
			sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * Handles the PIN TextBox. OK stores the PIN and starts a new thread for the confirm step; any
	 * other command ends the payment with CONFIRM_PAY_PIN_NOT_ENTERED. Either way the caller's
	 * canvas comes back with its full-screen mode restored.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c.getCommandType()==Command.OK)
		{
			PIN=((TextBox)d).getString();
			action=ACTION_CONFIRM_PAY;//PIN approved
			thread=new Thread(this);
			thread.start();
		}
		else
		{
			result=CONFIRM_PAY_PIN_NOT_ENTERED;
			sending=false;
		}
		Display.getDisplay(midlet).setCurrent(returnCanvas);
		returnCanvas.setFullScreenMode(fullCanvas);
	}

	static final byte[] base64Chars={(byte)'A',(byte)'B',(byte)'C',(byte)'D',(byte)'E',(byte)'F',(byte)'G',(byte)'H',(byte)'I',(byte)'J',(byte)'K',(byte)'L',(byte)'M',(byte)'N',(byte)'O',(byte)'P',(byte)'Q',(byte)'R',(byte)'S',(byte)'T',(byte)'U',(byte)'V',(byte)'W',(byte)'X',(byte)'Y',(byte)'Z',(byte)'a',(byte)'b',(byte)'c',(byte)'d',(byte)'e',(byte)'f',(byte)'g',(byte)'h',(byte)'i',(byte)'j',(byte)'k',(byte)'l',(byte)'m',(byte)'n',(byte)'o',(byte)'p',(byte)'q',(byte)'r',(byte)'s',(byte)'t',(byte)'u',(byte)'v',(byte)'w',(byte)'x',(byte)'y',(byte)'z',(byte)'0',(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',(byte)'7',(byte)'8',(byte)'9',(byte)'+',(byte)'/'};
	/**
	 * Maps a character code to its index in base64Chars; every other code maps to NON_BASE_64 and
	 * '=' maps to NON_BASE_64_PADDING.
	 */
	protected static final byte[] reverseBase64Chars=new byte[256];
	private static final int NON_BASE_64=-1;
	private static final int NON_BASE_64_PADDING=-3;
	static
	{
		for (int i=0;i<reverseBase64Chars.length;i++)
			reverseBase64Chars[i]=NON_BASE_64;
		// A byte counter is enough because the alphabet table has 64 entries.
		for (byte i=0;i<base64Chars.length;i++)
			reverseBase64Chars[base64Chars[i]]=i;
		reverseBase64Chars['=']=NON_BASE_64_PADDING;
	}
	private static final int ACTION_LOGIN=0;
	private static final int ACTION_PAY=1;
	private static final int ACTION_CONFIRM_PAY=2;

	public static final int LOGIN_CONNECTION_FAILED=1;
	public static final int LOGIN_NO_SESSION_ID_OBTAINED=2;
	public static final int LOGIN_EXCEPTION=3;
	public static final int NOT_AUTHORIZED=14;
	
	public static final int PAY_CONNECTION_FAILED=5;
	public static final int PAY_EXCEPTION=6;
	public static final int PAY_NOT_ACCEPTED=8;

	public static final int CONFIRM_PAY_CONNECTION_FAILED=10;
	public static final int CONFIRM_PAY_EXCEPTION=11;
	public static final int CONFIRM_PAY_PIN_NOT_ENTERED=12;
	public static final int CONFIRM_PAY_NOT_ACCEPTED=13;

	public static final int OK=1000;
	public static final int CAPTCHA_REQUIRED=1001;
	public static final int PAY_LIMIT_EXCEEDED=1002;
	public static final int NOT_ENOUGH_MONEY=1003;
	public static final int WRONG_PIN=1004;

	/**
	 * Pulls the errorMessage value into serverErrorMessage and, when present, additionalMessage
	 * into readableErrorMessage. Known server messages set result and return true. Any other
	 * message returns true only when its value has at least one character, so a reply with no
	 * errorMessage marker counts as success.
	 */
	private boolean isError(String s)
	{
		final String ERROR_MARKER="\"errorMessage\":";

		int pos=s.indexOf(ERROR_MARKER);
		if (pos==-1)
			return false;
		pos=pos+ERROR_MARKER.length()+1;
		int endPos=s.indexOf('\"',pos);
		if (endPos==-1)
			return false;
		serverErrorMessage=s.substring(pos,endPos);
		boolean isError=endPos>pos;//not nothing
		
		final String DISPLAYABLE_MESSAGE_MARKER="\"additionalMessage\"";

		pos=s.indexOf(DISPLAYABLE_MESSAGE_MARKER);
		if (pos==-1)
			;//just a warning
		else
		{
			// readableErrorMessage is only overwritten when both the marker and a following quote
			// are found; otherwise it keeps any earlier value.
			pos=pos+DISPLAYABLE_MESSAGE_MARKER.length()+1;
			endPos=s.indexOf('\"',pos);
			if (endPos==-1)
				;//still just a warning
			else
				readableErrorMessage=s.substring(pos,endPos);
		}

		// These locals shadow the class constants of the same names, which is why the result
		// assignments below qualify them with SkyCashClient.
		String CAPTCHA_REQUIRED="CAPTCHA_REQUIRED_MSG";
		String NOT_ENOUGH_MONEY="NOT_ENOUGH_MONEY_MSG";
		if (serverErrorMessage.equals(NOT_ENOUGH_MONEY))
		{
			result=SkyCashClient.NOT_ENOUGH_MONEY;
			return true;
		}

		if (serverErrorMessage.equals(CAPTCHA_REQUIRED))
		{
			try
			{
				// The image data is taken as the text after the first '[' plus two characters,
				// skipping the bracket and opening quote, up to the next quote. A decoding failure
				// is only printed, and true is still returned.
				pos=s.indexOf('[');
				pos+=2;
				endPos=s.indexOf('\"',pos);
				captcha=base64DecodeImage(s,pos,endPos);
				result=SkyCashClient.CAPTCHA_REQUIRED;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}
		
		// Monthly and daily limit messages both map to PAY_LIMIT_EXCEEDED.
		if (serverErrorMessage.equals("MONTHLY_LIMIT_EXCEEDED_MSG")||serverErrorMessage.equals("DAILY_LIMIT_EXCEEDED_MSG"))
		{
			result=PAY_LIMIT_EXCEEDED;
			return true;
		}
		
		
		if (serverErrorMessage.equals("NOT_AUTHORIZED_MSG"))
		{
			result=NOT_AUTHORIZED;
			return true;
		}
		
		return isError;
	}

	public Image getCaptcha()
	{
		return captcha;
	}

	/**
	 * Turns each group of four characters into up to three bytes and builds an Image from them.
	 * With '=' in the third position a group gives one byte; with '=' only in the fourth it gives
	 * two. Input whose length is not a multiple of four makes charAt throw, and any failure,
	 * including Image.createImage, returns null.
	 */
	private static Image base64DecodeImage(String s,int pos,int endPos)
	{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		DataOutputStream out=new DataOutputStream(baos);
		try
		{
			int[] c=new int[4];
			for (int i=pos;i<endPos;i+=4)
			{
				c[0]=reverseBase64Chars[s.charAt(i)];
				c[1]=reverseBase64Chars[s.charAt(i+1)];
				c[2]=reverseBase64Chars[s.charAt(i+2)];
				c[3]=reverseBase64Chars[s.charAt(i+3)];

				// The first byte takes the 6 bits of the first character and the top 2 bits of the
				// second.
				out.write(((c[0]<<2)&0xFF)|((c[1]>>4)&0xFF));
				// check if last two are padding or not
				if (c[2]!=NON_BASE_64_PADDING)
				{
					out.write((c[1]<<4)|(c[2]>>2));
					if (c[3]!=NON_BASE_64_PADDING)
						out.write((c[2]<<6)|c[3]);
				}
			}
			out.close();
			ByteArrayInputStream bais=new ByteArrayInputStream(baos.toByteArray());
			return Image.createImage(bais);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * -1 while a payment is running or before any has started; otherwise one of the public
	 * constants above.
	 */
	public int getResult()
	{
		return result;
	}



}
