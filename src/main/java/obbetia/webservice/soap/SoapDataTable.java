/*
 * Presents a SOAP result as rows and named columns: the wrapped object must be exactly a Vector
 * whose elements are SoapObject rows, each property of a row being a column. Typed getters all go
 * through getStringData, which reuses SoapCallResult to turn a property into text, so a missing
 * table, an out-of-range row or a null row all read as an empty string and then as 0, false or
 * null.
 */
package obbetia.webservice.soap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import obbetia.webservice.DataTable;

/**
 * 远程服务调用类(操作Soap协议的服务)的返回结果列表类
*/
public class SoapDataTable extends DataTable
{
	private Object nodeObject;
	
	SoapDataTable(Object nodeObject)
	{
		this.nodeObject = nodeObject;
	}
	
	public String getStringData(int row, String column)
	{
		String s = "";
		if(nodeObject == null)
			s = "";
		else if(!nodeObject.getClass().equals(Vector.class))
			s = "";
		else
		{
			Vector<SoapObject> array = (Vector<SoapObject>)nodeObject;
			// A row index at or past the size yields an empty string instead of an exception; for
			// a table of 3 rows, row 3 returns "".
			if(array.size() <= row)
				s = "";
			else
			{
				SoapObject rowObj = array.get(row);
				s = rowObj == null ? "" : new SoapCallResult(rowObj.getProperty(column)).toString();
			}
		}
		return s;
	}
	
	public int getIntData(int row, String column)
	{
		String str = this.getStringData(row, column);
		return str.equals("") ? 0 : Integer.parseInt(str);
	}
	
	public boolean getBoolData(int row, String column)
	{
		String str = this.getStringData(row, column);
		return str.equals("") ? false : Boolean.parseBoolean(str);
	}
	
	public Date getDateData(int row, String column)
	{
		Date d = this.getDateData(row, column, "yyyy-MM-dd HH:mm:ss");
		if(d == null)
			d = this.getDateData(row, column, "yyyy-MM-dd");
		return d;
	}
	
	public Date getDateData(int row, String column, String format)
	{
		String str = this.getStringData(row, column);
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
	
	public int getRowCount()
	{
		return nodeObject == null ? 0 : !nodeObject.getClass().equals(Vector.class) ? 0 : ((Vector<SoapObject>)nodeObject).size();
	}
	
	public String[] getColumnNames()
	{
		String[] clms;
		if(nodeObject == null)
			clms = new String[0];
		else if(!nodeObject.getClass().equals(Vector.class))
			clms = new String[0];
		else
		{
			Vector<SoapObject> array = (Vector<SoapObject>)nodeObject;
			if(array.size() <= 0)
				clms = new String[0];
			else
			{
				// Column names come only from the first row, so properties that appear only in
				// later rows are not listed.
				SoapObject rowObj = array.get(0);
				if(rowObj == null)
					clms = new String[0];
				else
				{
					int count = rowObj.getPropertyCount();
					clms = new String[count];
					for(int i = 0; i < count; i++)
					{
						PropertyInfo p = new PropertyInfo();
						rowObj.getPropertyInfo(i, p);
						clms[i] = p.getName();
					}
				}
			}
		}
		return clms;
	}
}
