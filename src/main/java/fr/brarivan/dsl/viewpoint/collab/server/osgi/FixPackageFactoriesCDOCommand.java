/*
 * Walks the repository's package registry and, for each dynamic EPackage, installs a
 * CollabCDOFactoryImpl as its factory when the current factory matches the test below. It returns
 * the namespace URIs of the changed packages so that execute can print them. The replacement
 * factory differs from CDOFactoryImpl in create. For a concrete class of its own package, it
 * follows the first-super-type chain past abstract, interface or class-less types to find a type
 * it can instantiate. It then retypes that instance to the requested class.
 */
package fr.brarivan.dsl.viewpoint.collab.server.osgi;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.cdo.common.model.EMFUtil;
import org.eclipse.emf.cdo.server.IStoreAccessor;
import org.eclipse.emf.cdo.spi.common.model.InternalCDOPackageRegistry;
import org.eclipse.emf.cdo.spi.server.CDOCommand;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.emf.cdo.util.CDOFactory;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.internal.cdo.object.CDOFactoryImpl;

/**
 * {@link CDOCommand} to replace repository Package factories by custom
 * factories which avoid instantiation attempts on EClasses declared as
 * "abstract" or "interface".
 *
 */
public class FixPackageFactoriesCDOCommand extends CDOCommand.WithAccessor {
	
	public static final String CR = "\n";
	public static final String USER = "userID";
	
	public FixPackageFactoriesCDOCommand() {
		super("fixpackagefactories", "replace packages factories by custom factories which avoid instantiation attempts on EClasses declared as \"abstract\" or \"interface\".\n      This command can be used to fix the package registry if commands fail with errors such as : java.lang.IllegalArgumentException: The class 'DRepresentation' is not a valid classifier.\n      This command might need to be called after each restart of the server.");
	}

	public void execute(InternalRepository repository, IStoreAccessor accessor, String[] args) throws Exception {
		List<String> replacedPackageFactories = replacePackageFactories(repository);
		displayMessage(repository, replacedPackageFactories);
	}
	
	public static List<String> replacePackageFactories(InternalRepository repository) {
		List<String> replacedPackageFactories = new ArrayList<>();
		InternalCDOPackageRegistry packageRegistry = repository.getPackageRegistry();
		for (EPackage ePackage : packageRegistry.getEPackages()) {
			if (EMFUtil.isDynamicEPackage(ePackage)) {
				EFactory eFactoryInstance = ePackage.getEFactoryInstance();
				// A factory is replaced when it is not a CDOFactory at all, or when it is a
				// CDOFactoryImpl that is not already a CollabCDOFactoryImpl; any other CDOFactory
				// is left in place and its package is not reported.
				if (!(eFactoryInstance instanceof CDOFactory) || (eFactoryInstance instanceof CDOFactoryImpl && !(eFactoryInstance instanceof CollabCDOFactoryImpl))) {
					ePackage.setEFactoryInstance(new CollabCDOFactoryImpl(ePackage));
					replacedPackageFactories.add(ePackage.getNsURI());
				}
			}
		}
		return replacedPackageFactories;
	}

	private void displayMessage(InternalRepository repository, List<String> replacedPackageFactories) {
		StringBuilder sb = new StringBuilder();
		if (replacedPackageFactories.isEmpty()) {
			sb.append("No found package factories to replace for repository ").append(repository.getName())
					.append(".");
		} else {
			sb.append("The following package factories have been replaced for repository ")
					.append(repository.getName()).append(": ");
			sb.append(replacedPackageFactories.stream().collect(Collectors.joining(", ")))
					.append(".");
		}
		println(sb.toString());
	}	
	
	private static class CollabCDOFactoryImpl extends CDOFactoryImpl {
	
		CollabCDOFactoryImpl(EPackage ePackage) {
			super(ePackage);
		}
	
	    @Override
	    public EObject create(EClass eClass)
	    {
	      // Only classes of this factory's own package that are not abstract are accepted;
	      // anything else ends in the IllegalArgumentException below.
	      if (getEPackage() == eClass.getEPackage() && !eClass.isAbstract())
	      {
	        // Delegate to the first concrete, instantiable super type found along the first-super-type chain
	        for (EList<EClass> eSuperTypes = eClass.getESuperTypes(); !eSuperTypes.isEmpty();)
	        {
	          // Only the first super type of each level is followed; e.g. for C extends A
	          // (abstract) extends B (concrete, with an instance class), A is skipped, B's own
	          // factory creates the object and eSetClass then makes it an instance of C.
	          EClass eSuperType = eSuperTypes.get(0);
	          if (eSuperType.getInstanceClass() == null || eSuperType.isAbstract() || eSuperType.isInterface())
	          {
	            eSuperTypes = eSuperType.getESuperTypes();
	          }
	          else
	          {
	            EObject result = eSuperType.getEPackage().getEFactoryInstance().create(eSuperType);
	            ((InternalEObject)result).eSetClass(eClass);
	            return result;
	          }
	        }
	
	        // When the chain runs out with no usable super type, basicCreate builds the object for
	        // eClass directly.
	        return basicCreate(eClass);
	      }
	
	      throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
	    }
	}
}
