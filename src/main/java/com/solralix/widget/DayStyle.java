/*
 * Maps a calendar column index to a java.util.Calendar day-of-week constant and looks up localized
 * weekday abbreviations by that constant. The name table is loaded from app resources once, when
 * the class is initialized.
 */
package com.solralix.widget;

import java.util.Calendar;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;

public class DayStyle
{
	private static String[] vecStrWeekDayNames	= null;   //数组0、1、2、3、4、5、6、7    
	
	static
	{
		vecStrWeekDayNames = getWeekDayNames();
	}

	public static String[] getWeekDayNames()
	{
		// Slots 1 to 7 take resource entries 0 to 6, so the index equals the Calendar constant;
		// slots 0, 8 and 9 stay null.
		String weekDayNames[] = new String[10];
		
		String[] weekAbbs	=	SolraLixDragonApp.app.getResources().getStringArray(R.array.week_abb);
		
		weekDayNames[1]	=	weekAbbs[0];
		weekDayNames[2]	=	weekAbbs[1];
		weekDayNames[3]	=	weekAbbs[2];
		weekDayNames[4]	=	weekAbbs[3];
		weekDayNames[5]	=	weekAbbs[4];
		weekDayNames[6]	=	weekAbbs[5];
		weekDayNames[7]	=	weekAbbs[6];
		
		return weekDayNames;
	}
	
	public static String getWeekDayName(int iDay)
	{
		return vecStrWeekDayNames[iDay];
	}
	
	//数组0、1、2、3、4、5、6对应getWeekDayName()中的字符串数组1、2、3、4、5、6、7
	public static int getWeekDay(int i, int iFirstDayOfWeek)
	{
		// Returns -1 for any first day other than Monday or Sunday.
		int iWeekDay = -1;
		
		if(iFirstDayOfWeek == Calendar.MONDAY)  //从星期一算起
		{
			iWeekDay = i + Calendar.MONDAY;     //i + 2
			
			// Under a Monday start, column 6 gives 8, which wraps to Sunday (1); columns 0 to 5
			// give Monday (2) to Saturday (7).
			if( iWeekDay > Calendar.SATURDAY )   //if( 8 > 7 )
			{
				iWeekDay = Calendar.SUNDAY;  //i = 1
			}
		}
		
		if(iFirstDayOfWeek == Calendar.SUNDAY)  //从星期日算起
		{
			iWeekDay = i + Calendar.SUNDAY;     //i + 1
		}
		
		return iWeekDay;
	}
}
