/*
 * Tests the CPV code manager bean in an embedded EJB container that is started once per class.
 * Before each test the instance binds itself so the container injects the bean and factory, then
 * clears English and French codes so each test starts empty for those languages. The tests cover
 * CSV import, a missing file, per-language add, lookup, search and delete, and leaked entity
 * managers.
 */
package org.soltera.session;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.embeddable.EJBContainer;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceUnit;

import org.apache.openjpa.kernel.AbstractBrokerFactory;
import org.apache.openjpa.persistence.EntityManagerFactoryImpl;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.soltera.entity.CPVCodesEntity;

public class CPVCodeManagerTest {
	private static EJBContainer container;

	@EJB
	private CPVCodeManager manager;

	@PersistenceUnit
	private EntityManagerFactory emf;

	@BeforeClass
	public static void start() {
		container = EJBContainer.createEJBContainer();
	}

	@AfterClass
	public static void stop() {
		container.close();
	}

	@Before
	public void inject() throws Exception {
		// Binding under "inject" makes the container fill the @EJB and @PersistenceUnit fields, so
		// it must come before the delete calls.
		container.getContext().bind("inject", this);
		manager.DeleteCodeForLang("EN");
		manager.DeleteCodeForLang("FR");
	}

	/**
	 * Renders entries as code=description/language joined by spaces; trim drops the trailing
	 * space, and an empty list gives an empty string.
	 */
	private static String codes(List<CPVCodesEntity> list) {
		String s = "";
		for (CPVCodesEntity c : list) {
			s += c.getCPVCODE() + "=" + c.getDescription() + "/" + c.getLanguagecpv() + " ";
		}
		return s.trim();
	}

	@Test
	public void importsCSVFileSkippingLinesWithoutSeparator() throws Exception {
		File f = File.createTempFile("cpv", ".csv");
		f.deleteOnExit();
		// The middle line has no semicolon, so only two codes are expected afterwards.
		Files.write(f.toPath(), Arrays.asList("03000000-1;Farming products", "no separator", "45000000-7;Construction work"));
		assertEquals("OK", manager.UpdateCPVFromCSVFile(f.getPath(), "EN"));
		assertEquals("03000000-1=Farming products/EN 45000000-7=Construction work/EN", codes(manager.GetAllCPVCodes("EN")));
	}

	@Test
	public void missingFileIsReported() {
		assertEquals("Error on Open File", manager.UpdateCPVFromCSVFile("/no/such/file.csv", "EN"));
	}

	@Test
	public void addsFindsSearchesAndDeletesPerLanguageClosingEntityManagers() {
		AbstractBrokerFactory factory = (AbstractBrokerFactory) emf.unwrap(EntityManagerFactoryImpl.class).getBrokerFactory();
		// Open broker count before the calls; matching it at the end shows that each call closed
		// its entity manager.
		int open = factory.getOpenBrokers().size();
		assertEquals("CPV Code Added", manager.AddCode("45000000-7", "Construction work", "EN"));
		manager.AddCode("45000000-7", "Travaux de construction", "FR");
		manager.AddCode("09000000-3", "Petroleum products", "EN");
		// The French row shares this code, yet only the English one comes back.
		assertEquals("45000000-7=Construction work/EN", codes(manager.GetDetailsForCode("45000000-7", "EN")));
		assertEquals("09000000-3=Petroleum products/EN", codes(manager.SearchForCPVCodes("Petrol", "EN")));
		assertEquals("success", manager.DeleteCodeForLang("EN"));
		assertEquals("", codes(manager.GetAllCPVCodes("EN")));
		assertEquals("45000000-7=Travaux de construction/FR", codes(manager.GetAllCPVCodes("FR")));
		assertEquals(open, factory.getOpenBrokers().size());
	}
}
