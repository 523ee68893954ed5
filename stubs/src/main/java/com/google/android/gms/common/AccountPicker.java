/*
 * Stand-in for Google's AccountPicker (com.google.android.gms.common), which no registry serves.
 * Holds only the members this app calls.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {

	private AccountPicker() {
	}

	/**
	 * The intent of the account chooser; its result is the chosen account's name and type. Of the
	 * arguments only the allowed account types go with it.
	 */
	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
		Intent intent = new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
		intent.putExtra("allowableAccountTypes", allowableAccountTypes);
		return intent;
	}
}
