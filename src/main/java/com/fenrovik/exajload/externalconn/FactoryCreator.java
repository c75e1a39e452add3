package com.fenrovik.exajload.externalconn;

import com.fenrovik.exajload.externalconn.oracle.OraFakeLoaderFactory;
import com.fenrovik.exajload.externalconn.sybaseiq.SybaseIQLoaderFactory;
import com.fenrovik.exajload.misc.util;

/**
 * Creates the Factory to support Cognos Loads. For each supported mode for
 * fakemode there is one Factory. - SybaseIQ - Oracle
 * 
 * 
 * On Top of these factories there are different Configuration classes supported.
 * These classes encapsulates different set of information needed to run an
 * ExaJLOAD for a given type. * Oracle SQLLDR control file * SybaseIQ
 * bulk-Loader Settings
 */

public class FactoryCreator {

	/*
	 * diffrent modi of fake mode. each mode stands for measn of a load. these
	 * modes are cognospluges, like oracle or sybase.
	 */
	public static enum FAKEMODE {
		FAKEMODE_COGNOS_ORACLE, FAKEMODE_COGNOS_SYBASE_IQ
	}

	public static I_FakeModeFactory getFactory(FAKEMODE modus) {

		if (FAKEMODE.FAKEMODE_COGNOS_ORACLE == modus) {
			return new OraFakeLoaderFactory();
		} else if (FAKEMODE.FAKEMODE_COGNOS_SYBASE_IQ == modus) {
			return new SybaseIQLoaderFactory();
		} else {
			util.abort("UNKNOWN MODE");

		}

		return null;
	}

}
