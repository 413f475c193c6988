package de.welberen.draco.tera.common.customview;

import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.ComboBoxModel;

/**
 * Builds the combo box model of CPUs a console may be switched to, filtered by user rights, switch
 * options and per-CPU access checks.
 */
final class AssignableCpusModelProvider
{
  private LookupModifiable lm;
  private ObjectTransformer transformer;

  public AssignableCpusModelProvider( LookupModifiable lm, ObjectTransformer transformer )
  {
    this.lm = lm;
    this.transformer = transformer;
  }

  /**
   * Drops the references, so getModel must not be called after this because it reads the lookup.
   */
  public void destroy()
  {
    lm = null;
    transformer = null;
  }

  /**
   * Returns null when consoleData is null. The first entry is always an empty option with FULL
   * access, and every CPU entry gets the given access.
   */
  public ComboBoxModel getModel( ConsoleData consoleData, CpuDataStateWrapper.Access access )
  {
    if( consoleData != null )
    {
      List<CpuData> cpuDatas = new ArrayList<>();

      // get the config to be used
      TeraConfigDataModel model = lm.getLookup().lookup( TeraConfigDataModel.class );
      SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

      // get the current assigned and selected CPU of the current switch
      final CpuData selectedItem = consoleData.getCpuData();

      cpuDatas.addAll( model.getConfigDataManager().getActiveCpus() );

      UserData userData = null;
      final PropertyFeature propertyFeature = lm.getLookup().lookup( PropertyFeature.class );
      if( null != propertyFeature )
      {
        userData = propertyFeature.getValue( "userObject", UserData.class );
      }

      // users without admin or super rights may not pick CPUs connected to other consoles,
      // unless CPU watch, CPU connect or console disconnect is enabled
      if( userData == null ||
          !( userData.hasRightAdmin() || userData.hasRightSuper() ) )
      {
        if( !systemConfigData.getSwitchData().isCpuWatch() &&
            !systemConfigData.getSwitchData().isCpuConnect() &&
            !systemConfigData.getSwitchData().isConDisconnect() )
        {
          Collection<CpuData> connectedCPUs = new HashSet<>();
          for( ConsoleData conData: model.getConfigDataManager().getActiveConsoles() )
          {
            connectedCPUs.add( conData.getCpuData() );
          }
          // Consoles without a CPU add null here. Removing the console's own CPU keeps its current
          // assignment in the list.
          connectedCPUs.remove( null );
          connectedCPUs.remove( selectedItem );
          cpuDatas.removeAll( connectedCPUs );
        }
      }

      // for older config versions, remove the real CPUs behind virtual CPUs
      if( model.getConfigMetaData().getVersion() < 196611 )
      {
        Collection<CpuData> virtualCpus = model.getConfigDataManager().getCpus( TeraConstants.Cpu.Status.VIRTUAL );
        for( CpuData virtualCpuData : virtualCpus )
        {
          cpuDatas.remove( virtualCpuData.getRealCpuData() );
        }
      }

      //create the wrappers around the CPUDatas to use them in a JComboBox
      List<CpuDataStateWrapper> wrappedCpuDatas = new ArrayList<>();
      //add the null option
      wrappedCpuDatas.add( new CpuDataStateWrapper( null, CpuDataStateWrapper.Access.FULL ) );
      // Sorting before wrapping gives CPUs in name order after the empty option, which stays
      // first.
      Collections.sort( cpuDatas, new Comparator<Nameable>()
      {
        @Override
        public int compare( Nameable c1, Nameable c2 )
        {
          return c1.getName().compareTo( c2.getName() );
        }
      } );
      // remember the item which is currently assigned to the selected CPU and set it selected in combobox
      CpuDataStateWrapper wrappedselectedItem = null;
      for( CpuData cpuData : cpuDatas )
      {
        // we check if the user would be able to watch the target cpu, if not, we won't add it to our cpu list!
        if( ExtendedSwitchUtility.isFullAccessAllowed( model, consoleData, cpuData, userData ) ||
            ExtendedSwitchUtility.isPrivateModeAllowed( model, consoleData, cpuData, userData ) ||
            ExtendedSwitchUtility.isVideoAccessAllowed( model, consoleData, cpuData, userData, selectedItem ) ||
            // add the CPU if it is private and it is the one which belongs to the console
            ( cpuData.isStatusPrivate() && cpuData.equals( selectedItem ) ) )
        {
          CpuDataStateWrapper cdsw;
          wrappedCpuDatas.add( cdsw = new CpuDataStateWrapper( cpuData, access ) );
          if( cpuData.equals( selectedItem ) )
          {
            // select an item, if the CPU is also connected to the related console!
            if( consoleData.equals( cpuData.getConsoleData() ) || !consoleData.isStatusVideoOnly() )
            {
              wrappedselectedItem = cdsw;
            }
          }
        }
      }

      // update the model of the combobox
      final FilterComboBoxModel comboBoxModel = new FilterComboBoxModel( wrappedCpuDatas, transformer );

      // Selection is set only when the loop picked a wrapper the model actually holds; otherwise
      // the model keeps its default selection.
      if( comboBoxModel.getIndexOf( wrappedselectedItem ) >= 0 )
      {
        comboBoxModel.setSelectedItem( wrappedselectedItem );
      }

      // Stores the console under the ConsoleData class name so users of the model can tell which
      // console the list was built for.
      comboBoxModel.putValue( ConsoleData.class.getName(), consoleData );

      return comboBoxModel;
    }

    return null;
  }

}
