package com.renradex.ui;

import android.content.Context;
import android.widget.RadioButton;

/**
 * A company account to choose; its position in the list is its view id.
 */
public class CompanyRadioButton extends RadioButton
{
	private String companyName;
	private String accountId;
	
	public CompanyRadioButton(Context context, String companyName, String accountId, int position)
	{
		super(context);
		this.companyName = companyName;
		this.accountId = accountId;
		// Ids start at 0, so the RadioGroup's checked id is the list index; -1 still means none is
		// checked.
		setId(position);
	}
	
	public String getCompanyName()
	{
		return companyName;
	}
	
	public String getAccountId()
	{
		return accountId;
	}
}
