/*
 * Stateless EJB, published as a web service, that stores and queries CPV code records keyed by
 * code and language through JPA. The import path reads a semicolon-separated text file line by
 * line and persists each line through AddCode. Each lookup method opens its own EntityManager from
 * the injected factory and closes it before returning. Results and errors come back as lists or
 * plain status strings.
 */
package org.soltera.session;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import javax.ejb.Stateless;
import javax.jws.WebService;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceUnit;

import org.soltera.entity.CPVCodesEntity;

@Stateless
@WebService
public class CPVCodeManager {
	@PersistenceUnit
	private EntityManagerFactory emf;

	/**
	 * Reader for the file being imported; LoadFileCC opens it and closes it on both the normal and
	 * the read-error path.
	 */
	protected BufferedReader in;

	/**
	 * Returns one of the status strings from LoadFileCC, where each line's AddCode result is
	 * discarded, so a file whose lines fail to store still yields "OK".
	 */
	public String UpdateCPVFromCSVFile(String szPath, String szLang) {
		return LoadFileCC(szPath, szLang);
	}

	// Each line of the file is "code;description"
	private String LoadFileCC(String szPath, String szLang) {
		String F1 = "";
		String F2 = "";
		try {
			in = new BufferedReader(new FileReader(szPath));
		} catch (FileNotFoundException ex) {
			return "Error on Open File";
		}

		String record1 = null;
		try {
			while ((record1 = in.readLine()) != null) {
				// Splits at the first semicolon only: "a;b;c" gives code "a" and description
				// "b;c"; lines with no semicolon are skipped.
				int j = record1.indexOf(";", 0);
				if (j < 0) {
					continue;
				}
				F1 = record1.substring(0, j);
				F2 = record1.substring(j + 1, record1.length());
				try {
					AddCode(F1, F2, szLang);

				} catch (Exception ex) {
				}
			}
		} catch (IOException e) {
			// On a read error the reader is closed first, and a failure while closing is ignored
			// so the read error is what gets reported.
			try {
				in.close();
			} catch (IOException ex) {
			}
			return "Error on read File";
		}

		try {
			in.close();
		} catch (IOException ex) {
			return "Error on Close File";
		}
		return "OK";

	}

	public List<CPVCodesEntity> GetAllCPVCodes(String szlang) {
		assert emf != null;
		EntityManager em = null;
		em = emf.createEntityManager();
		try {
			return em.createQuery("select c from CPVCodesEntity c where c.Languagecpv=:uv").setParameter("uv", szlang)
					.getResultList();
		} finally {
			em.close();
		}
	}

	public List<CPVCodesEntity> GetDetailsForCode(String szCode, String szlang) {
		assert emf != null;
		EntityManager em = null;
		em = emf.createEntityManager();
		try {
			return em.createQuery("select c from CPVCodesEntity c where c.CPVCODE=:Uservar and c.Languagecpv=:uv")
					.setParameter("Uservar", szCode).setParameter("uv", szlang).getResultList();
		} finally {
			em.close();
		}
	}

	public List<CPVCodesEntity> SearchForCPVCodes(String szText, String szlang) {
		assert emf != null;
		String szQuery = "select c from CPVCodesEntity c where c.Description LIKE :desc and c.Languagecpv=:uv";
		EntityManager em = null;
		em = emf.createEntityManager();
		try {
			// The text is wrapped in % so it matches anywhere in the description, and any % or _
			// inside szText also acts as a wildcard.
			return em.createQuery(szQuery).setParameter("desc", "%" + szText + "%").setParameter("uv", szlang)
					.getResultList();
		} finally {
			em.close();
		}
	}

	/**
	 * A persist error is returned as a message string rather than thrown.
	 */
	public String AddCode(String CPVCode, String CpvDesc, String szLang) {
		CPVCodesEntity pCPVCode;
		EntityManager em = null;
		em = emf.createEntityManager();

		pCPVCode = new CPVCodesEntity();
		pCPVCode.setCPVCODE(CPVCode);
		pCPVCode.setDescription(CpvDesc);
		pCPVCode.setLanguagecpv(szLang);
		try {
			em.persist(pCPVCode);
			return "CPV Code Added";
		} catch (Exception e) {
			return "Error on Add CPV Code - Platform Error" + e.getLocalizedMessage();
		} finally {
			em.close();
		}
	}

	public String DeleteCodeForLang(String szlang) {
		assert emf != null;
		EntityManager em = null;
		em = emf.createEntityManager();
		CPVCodesEntity deleted;
		// Loads every code of the language, then removes each one through the same EntityManager.
		List<CPVCodesEntity> dList = em.createQuery("select c from CPVCodesEntity c where c.Languagecpv=:uv")
				.setParameter("uv", szlang).getResultList();
		for (int i = 0; i < dList.size(); i++) {
			deleted = dList.get(i);
			em.remove(deleted);
		}
		em.close();
		return "success";
	}

	private Boolean IsCPVCodeExists(String szCode) {
		assert emf != null;
		EntityManager em = null;
		try {
			em = emf.createEntityManager();
			// Matches the code in any language, since no language filter is applied.
			String sQuery = "select c from CPVCodesEntity c where c.CPVCODE=:Uservar";
			List codes = em.createQuery(sQuery).setParameter("Uservar", szCode).getResultList();
			if (codes.isEmpty()) {
				em.close();
				return false;
			} else {
				em.close();
				return true;
			}
		} catch (Exception ex) {
			return false;
		}
	}
}
