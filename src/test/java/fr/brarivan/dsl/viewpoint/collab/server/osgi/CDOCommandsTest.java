/*
 * Drives the five commands end to end: each test fills a repository's store, registers the
 * repository in the plugin container, sends console lines to ServerConsole.dispatch and checks the
 * printed text. The Activator is started before and stopped after every test, so the commands and
 * the warmup listener exist when the repository is added. Committing before registering matters,
 * since the listener fills the revision cache from the store on that event.
 */
package fr.brarivan.dsl.viewpoint.collab.server.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.eresource.EresourcePackage;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevision;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.emf.cdo.spi.server.InternalView;
import org.eclipse.emf.cdo.spi.server.ServerConsole;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.internal.cdo.object.CDOFactoryImpl;
import org.eclipse.net4j.util.container.IPluginContainer;
import org.eclipse.net4j.util.security.IAuthenticator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the commands through the console's dispatch, on a repository set up as clients would.
 */
public class CDOCommandsTest {

	/**
	 * JUnit 4 makes a new instance per test, so each test has its own Activator and listener.
	 */
	private final Activator activator = new Activator();

	private final InternalRepository repository = new InternalRepository("repo");

	@Before
	public void start() throws Exception {
		activator.start(null);
	}

	@After
	public void stop() throws Exception {
		activator.stop(null);
	}

	/**
	 * CDOCommand.println writes to System.out, so it is swapped for a buffer; the finally puts the
	 * real stream back even when dispatch throws.
	 */
	private static String run(String line) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			ServerConsole.dispatch(line);
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	private void addRepository() {
		// Uses the product group that WithRepository.execute searches by name; this put is also
		// the ADDED event on which the warmup listener copies the store into the cache.
		IPluginContainer.INSTANCE.putElement(InternalRepository.PRODUCT_GROUP, "default", "repo", repository);
	}

	/**
	 * Writes to the store only. For the Eresource classes the name lands under
	 * CDO_RESOURCE_NODE__NAME, as getEStructuralFeature also finds inherited features; an ID of 0
	 * equals CDOID.NULL, meaning no resource or container.
	 */
	private InternalCDORevision commit(long id, EClass eClass, long resourceID, long containerID, String name) {
		InternalCDORevision revision = new InternalCDORevision(new CDOID(id), eClass);
		revision.setResourceID(new CDOID(resourceID));
		revision.setContainerID(new CDOID(containerID));
		revision.setValue(eClass.getEStructuralFeature("name"), name);
		repository.getStore().addRevision(revision);
		return revision;
	}

	/**
	 * Each call opens a new session, so session IDs follow call order: alice 1, bob 2, carol 3, as
	 * the lockinfo assertions expect.
	 */
	private InternalView openView(String userID) {
		InternalView view = repository.getSessionManager().openSession(null).openView();
		view.getSession().setUserID(userID);
		return view;
	}

	/**
	 * alice's durable view locks 3, 4 (nested in 3) and 9 (removed, no revision), bob has no lock, carol's closed
	 * durable view keeps 5.
	 */
	private void lockObjects() {
		EClass item = EcoreFactory.eINSTANCE.createEClass();
		item.setName("Item");
		for (String name : new String[] { "name", "id", "uid" }) {
			EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
			attribute.setName(name);
			item.getEStructuralFeatures().add(attribute);
		}
		// Folder 1 holds resource model 2; objects 3 and 5 sit in it, while 4 has resource 0 and
		// container 3, so its expected path folder/model is reached only through object 3.
		commit(1, EresourcePackage.Literals.CDO_RESOURCE_FOLDER, 0, 0, "folder");
		commit(2, EresourcePackage.Literals.CDO_RESOURCE, 0, 1, "model");
		InternalCDORevision object = commit(3, item, 2, 0, "a");
		object.setValue(item.getEStructuralFeature("id"), "i3");
		object.setValue(item.getEStructuralFeature("uid"), "u3");
		commit(4, item, 0, 3, "b");
		commit(5, item, 2, 0, "c");
		addRepository();
		// Any non-null authenticator; without one the next test expects the output to call users
		// unknown.
		repository.getSessionManager().setAuthenticator(new IAuthenticator() {
		});
		InternalView alice = openView("alice");
		// The lock area copies the session's userID, so setUserID in openView must already have
		// run.
		repository.getLockingManager().createLockArea(alice);
		// Object 9 has no stored revision; alice's expected count is 2, so only the resolvable
		// objects 3 and 4 are counted.
		repository.getLockingManager().lock(alice, new CDOID(3), new CDOID(4), new CDOID(9));
		openView("bob");
		InternalView carol = openView("carol");
		repository.getLockingManager().createLockArea(carol);
		repository.getLockingManager().lock(carol, new CDOID(5));
		// Closing drops carol's session from the manager; the test expects her lock on 5 to
		// outlive it and be listed under durable locks by user.
		carol.getSession().close();
	}

	@Test
	public void lockinfo() {
		lockObjects();
		String out = run("cdo lockinfo repo");
		assertTrue(out, out.contains("There is 1 opened session having at least one locked object in repo"));
		assertTrue(out, out.contains("session: {id: 1, userID: alice, nbLockedObjects: 2}\n"
				+ "   objects locked in resource: folder/model\n"
				+ "      {cdoId: OID3, eClass: Item, name: a, id: i3, uid: u3}\n"
				+ "      {cdoId: OID4, eClass: Item, name: b}"));
		assertTrue(out, out.contains("session: {id: 2, userID: bob, nbLockedObjects: 0}"));
		assertTrue(out, out.contains("There is 1 user having durable locked object(s) in repo\nuserID: carol\n"
				+ "   objects locked in resource: folder/model\n      {cdoId: OID5, eClass: Item, name: c}"));
		assertFalse(out, out.contains("Users are unknown"));
	}

	@Test
	public void lockinfoWithoutLocksOrAuthenticator() {
		addRepository();
		String out = run("cdo lockinfo repo");
		assertTrue(out, out.contains("There is no lock in repo\nThere is no opened session in repo"));
		openView("alice");
		out = run("cdo lockinfo repo");
		assertTrue(out, out.contains("Server is not in authenticated mode. Users are unknown."));
		assertTrue(out, out.contains("session: {id: 1, anonymous user, nbLockedObjects: 0}"));
	}

	@Test
	public void unlock() {
		lockObjects();
		// Index 1 is bob's session, since carol's was removed on close; his read lock on object 1
		// must vanish with -all as well.
		repository.getLockingManager().readLock(repository.getSessionManager().getSessions()[1].getViews()[0], new CDOID(1));
		assertEquals("Unlock succeeded.\n", run("cdo unlock repo alice"));
		String out = run("cdo lockinfo repo");
		assertTrue(out, out.contains("userID: alice, nbLockedObjects: 0"));
		assertTrue(out, out.contains("userID: carol\n   objects locked in resource: folder/model"));

		assertEquals("There is nothing to unlock.\n", run("cdo unlock repo dave"));
		// Without a username the syntax is printed: cdo, the command name, then each parameter in
		// angle brackets, repository-name first.
		assertEquals("Syntax: cdo unlock <repository-name> <username>\n", run("cdo unlock repo"));

		assertEquals("Unlock succeeded.\n", run("cdo unlock repo -all"));
		assertTrue(run("cdo lockinfo repo").startsWith("There is no lock in repo"));
		// Unlocking frees locks but leaves alice's and bob's sessions open.
		assertEquals(2, repository.getSessionManager().getSessions().length);
	}

	@Test
	public void revisionCacheInfoAndCleanup() throws Exception {
		commit(1, EresourcePackage.Literals.CDO_RESOURCE, 0, 0, "r1");
		commit(2, EresourcePackage.Literals.CDO_RESOURCE, 0, 0, "r2");
		addRepository();
		// Two, because the warmup on addRepository copied both stored revisions into the empty
		// cache.
		assertTrue(run("cdo revisionCacheInfo repo").contains("Found 2 revisions in cache for repository repo."));

		String out = run("cdo revisionCacheCleanup repo");
		assertTrue(out, out.contains("Found 2 revisions in cache for repository repo."));
		assertTrue(out, out.contains("cached revisions after cleanup: 0"));
		assertTrue(out, out.contains("Warmup triggered for repository repo"));
		assertTrue(run("cdo revisionCacheInfo repo").contains("Found 2 revisions"));

		// With the listener gone, the cleanup is expected to find no worker, so the emptied cache
		// stays at 0.
		activator.stop(null);
		assertTrue(run("cdo revisionCacheCleanup repo").contains("No warmup worker found for repository repo"));
		assertTrue(run("cdo revisionCacheInfo repo").contains("Found 0 revisions"));
	}

	@Test
	public void fixpackagefactories() {
		// EcoreFactory creates a plain EPackageImpl, which the EMFUtil stub counts as dynamic.
		EPackage dynamic = EcoreFactory.eINSTANCE.createEPackage();
		dynamic.setNsURI("http://dynamic");
		EClass abstractClass = EcoreFactory.eINSTANCE.createEClass();
		abstractClass.setAbstract(true);
		EClass special = EcoreFactory.eINSTANCE.createEClass();
		special.getESuperTypes().add(EcorePackage.Literals.EANNOTATION);
		dynamic.getEClassifiers().add(abstractClass);
		dynamic.getEClassifiers().add(special);
		EPackage withCDOFactory = EcoreFactory.eINSTANCE.createEPackage();
		withCDOFactory.setNsURI("http://cdo");
		withCDOFactory.setEFactoryInstance(new CDOFactoryImpl(withCDOFactory));
		repository.getPackageRegistry().put(dynamic.getNsURI(), dynamic);
		repository.getPackageRegistry().put(withCDOFactory.getNsURI(), withCDOFactory);
		addRepository();

		String out = run("cdo fixpackagefactories repo");
		assertTrue(out, out.startsWith("The following package factories have been replaced for repository repo: "));
		assertTrue(out, out.contains("http://dynamic") && out.contains("http://cdo"));
		assertEquals("No found package factories to replace for repository repo.\n", run("cdo fixpackagefactories repo"));

		EFactory factory = dynamic.getEFactoryInstance();
		// The replaced factory refuses an abstract class with EMF's not-a-valid-classifier
		// message.
		assertTrue(assertThrows(IllegalArgumentException.class, () -> factory.create(abstractClass)).getMessage()
				.endsWith("is not a valid classifier"));
		// A class deriving from EAnnotation yields an EAnnotation that still reports special as
		// its eClass.
		EObject object = factory.create(special);
		assertTrue(object instanceof EAnnotation);
		assertSame(special, object.eClass());
	}

	@Test
	public void unknownRepository() {
		// WithRepository.execute throws CommandException with this text; the test expects exactly
		// that message printed.
		assertEquals("Repository not found: nosuch\n", run("cdo lockinfo nosuch"));
	}
}
