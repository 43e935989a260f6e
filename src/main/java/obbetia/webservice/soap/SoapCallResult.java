/*
 * Wraps one value taken from a SOAP response and converts it on demand into text, numbers,
 * booleans, dates or a SoapDataTable; every conversion starts from toString, so a null value reads
 * as an empty string and then as 0, false or null.
 */
package obbetia.webservice.soap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import obbetia.webservice.RemoteCallResult;

/**
 * 远程服务调用类(操作Soap协议的服务)的调用(执行)结果类
*/
class SoapCallResult extends RemoteCallResult
{
	private Object nodeObject;

	SoapCallResult(Object nodeObject)
	{
		this.nodeObject = nodeObject;
	}
	
	protected SoapCallResult(int errorCode, String errorMessage)
	{
		super(errorCode, errorMessage);
	}
	
	public String toString()
	{
		return nodeObject == null ? "" : nodeObject.toString();
	}
	
	public int toInt()
	{
		String str = this.toString();
		// Empty text gives 0; any other non-numeric text makes Integer.parseInt throw
		// NumberFormatException.
		return str.equals("") ? 0 : Integer.parseInt(str);
	}
	
	public boolean toBoolean()
	{
		String str = this.toString();
		return str.equals("") ? false : Boolean.parseBoolean(str);
	}
	
	public Date toDate()
	{
		// The full date-time pattern is tried first; text holding only a date fails it and falls
		// back to the date-only pattern.
		Date d = this.toDate("yyyy-MM-dd HH:mm:ss");
		if(d == null)
			d = this.toDate("yyyy-MM-dd");
		return d;
	}
	
	public Date toDate(String format)
	{
		String str = this.toString();
		Date date = null;
		if(str.equals(""))
			date = null;
		else
		{
			SimpleDateFormat f = new SimpleDateFormat(format);
			date = null;
			try
			{
				date = f.parse(str);
			}
			catch (ParseException e)
			{
			}
		}
		return date;
	}
	
	public SoapDataTable toDataTable()
	{
		return new SoapDataTable(this.nodeObject);
	}
}
