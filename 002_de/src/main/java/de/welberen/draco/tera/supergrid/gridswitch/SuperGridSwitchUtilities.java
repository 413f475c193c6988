/*
 * Builds, tears down and audits console-to-CPU connections that cross several matrices joined by
 * grid lines in a super grid model. gridSwitch first traces an existing chain of in-use grid lines
 * from the source console (traceRoute), otherwise searches depth-first for a chain of unused ones
 * (findFreeRoute), then walks that route switching console/CPU pairs on each matrix with doSwitch
 * and marking the lines in use; a null target CPU hands over to gridDisconnect, which retraces the
 * chain and undoes the same switches. findConnections walks each in-use line back to its
 * originating console with findStart and forward again with traceRoute, and cleanupGridlines
 * disconnects in-use lines that lie on none of those routes. The entry points taking a
 * LookupModifiable fetch the SuperGridDataModel from its lookup, and the extender-id helpers
 * resolve extender, CPU and console data through a matrix's config data manager.
 */
package de.welberen.draco.tera.supergrid.gridswitch;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.supergrid.data.GridLineData;
import de.welberen.draco.tera.supergrid.data.MatrixData;
import de.welberen.draco.tera.supergrid.data.SuperGridDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static java.lang.System.Logger.Level.INFO;
import static java.lang.System.Logger.Level.WARNING;

/**
 * Finding free gridlines in the supergridview and connect between them.
 */
public final class SuperGridSwitchUtilities {
    
    /**
     * Switch and disconnect outcomes are logged at INFO; matrix errors raised while sending a
     * switch are logged at WARNING.
     */
    private static final System.Logger LOG = System.getLogger(SuperGridSwitchUtilities.class.getName());
    
    private SuperGridSwitchUtilities() {
    }
    
    /**
     * Result of gridSwitch; NO_MORE_GRIDLINES is returned only when neither an existing nor a free
     * route to the end grid exists.
     */
    public enum ConnectionState {
        SUCCESS,
        FAILED,
        NO_MORE_GRIDLINES
    }
    
    /**
     * Connects some experts with some devices.
     *
     * @param lm
     * @param gridNameStart
     * @param gridNameEnd
     * @param sourceConsoleData
     * @param targetCpuData
     * @return state of the connection
     */
    public static ConnectionState gridSwitch(LookupModifiable lm, String gridNameStart, String gridNameEnd, ConsoleData sourceConsoleData, CpuData targetCpuData) {
        SuperGridDataModel model = lm.getLookup().lookup(SuperGridDataModel.class);
        
        List<GridLineData> route = new ArrayList<>();
        // Cleared only when the switch on the start matrix fails; once false, the end and
        // intermediate steps are skipped and no further line is marked in use, but the loop still
        // runs over the rest of the route.
        boolean valid = true;
        // Never reset inside the loop, so after the first successful switch every later grid line
        // on the route also gets a change event.
        boolean changed = false;
        
        if (targetCpuData == null) {
            // The boolean from gridDisconnect is not used and valid stays true, so this path
            // returns SUCCESS.
            gridDisconnect(lm, gridNameStart, gridNameEnd, sourceConsoleData);
        } else {

            //first, find route between source and target, step 1: trace source...
            ConsoleCpuWrapper ccw = new ConsoleCpuWrapper(sourceConsoleData, gridNameStart);
            // traceRoute adds only in-use lines and keeps those added before a dead end, so a
            // partly traced chain is used as the route; a console already on a local,
            // non-custom-type CPU leaves the route empty.
            traceRoute(model, route, ccw, gridNameStart, sourceConsoleData);
            
            //second, find route between source and target, step 2: find a free route.
            if (route.isEmpty()) {
                // Passing null as the previous grid means no neighbour is excluded on the first
                // hop.
                findFreeRoute(model, route, gridNameStart, gridNameEnd, null);
            }

            // if any route isn't found, then abort operation
            if (route.isEmpty()) {
                return ConnectionState.NO_MORE_GRIDLINES;
            }
            
            // Previous hop; its target console extender and the current hop's source CPU extender
            // sit on the same intermediate matrix and are joined in the third step.
            GridLineData lastGridLineData = null;
            
            //third, connect each device on the route.
            for (GridLineData gld : route) {
                // A grid line's source end is read as a CPU extender on the sending matrix and its
                // target end as a console extender on the receiving matrix.
                MatrixData mdSource = gld.getSource().getParent();
                MatrixData mdTarget = gld.getTarget().getParent();
                
                // First hop only: the source console is switched onto the grid line's CPU
                // extender, and only if that CPU has no console yet, so an already connected
                // traced route is left as it is.
                if (mdSource.getGridName().equals(gridNameStart)) {
                    // connect local source (console<->cpu)
                    CpuData cpuData = getCpuData(mdSource, gld.getSource().getExtenderId());
                    if (cpuData != null && cpuData.getConsoleData() == null) {
                        if (doSwitch(mdSource.getModel(), sourceConsoleData, cpuData)) {
                            changed = true;
                            LOG.log(INFO, String.format("(1) Connect %s to %s successful", sourceConsoleData.getName(), cpuData.getName()));
                        } else {
                            valid = false;
                            LOG.log(INFO, String.format("(1) Connect %s to %s failed", sourceConsoleData.getName(), cpuData.getName()));
                        }
                    }
                }
                // Last hop: the console extender at the line's target is switched onto the
                // requested CPU without checking what it currently holds; a failure here is only
                // logged and does not clear valid.
                if (valid && mdTarget.getGridName().equals(gridNameEnd)) {
                    // connect local target (console<>cpu)
                    ConsoleData consoleData = getConsoleData(mdTarget, gld.getTarget().getExtenderId());
                    if (consoleData != null) {
                        if (doSwitch(mdTarget.getModel(), consoleData, targetCpuData)) {
                            changed = true;
                            LOG.log(INFO, String.format("(2) Connect %s to %s successful", consoleData.getName(), targetCpuData.getName()));
                        } else {
                            LOG.log(INFO, String.format("(2) Connect %s to %s failed", consoleData.getName(), targetCpuData.getName()));
                        }
                    } else {
                        LOG.log(INFO, String.format("(2) ConsoleData is null. Extender ID: %s", gld.getTarget().getExtenderId()));
                    }
                }
                // Intermediate matrix, e.g. route A->B, B->C: on the second pass mdSource is B,
                // the console comes from the A->B line's target and the CPU from the B->C line's
                // source, and they are joined only if both are still free.
                if (valid && lastGridLineData != null) {
                    ConsoleData gridConsoleData = null;
                    CpuData gridCpuData = null;
                    ConsoleData consoleData = getConsoleData(mdSource, lastGridLineData.getTarget().getExtenderId());
                    if (consoleData != null && consoleData.getCpuData() == null) {
                        gridConsoleData = consoleData;
                    }
                    CpuData cpuData = getCpuData(mdSource, gld.getSource().getExtenderId());
                    if (cpuData != null && cpuData.getConsoleData() == null) {
                        gridCpuData = cpuData;
                    }
                    if (gridConsoleData != null && gridCpuData != null) {
                        if (doSwitch(mdSource.getModel(), gridConsoleData, gridCpuData)) {
                            changed = true;
                            LOG.log(INFO, String.format("(3) Connect %s to %s successful", gridConsoleData.getName(), gridCpuData.getName()));
                        } else {
                            LOG.log(INFO, String.format("(3) Connect %s to %s failed", gridConsoleData.getName(), gridCpuData.getName()));
                        }
                    }
                }
                // fire the data change to the main switch to get a repaint...
                if (changed) {
                    gld.triggerChange();
                }
                if (valid) {
                    // Marked lines are skipped by findFreeRoute and can be followed by traceRoute,
                    // findStart and findGridLine.
                    gld.setInUse(true);
                }
                lastGridLineData = gld;
            }
        }
        return valid ? ConnectionState.SUCCESS : ConnectionState.FAILED;
    }
    
    /**
     * Undoes the chain traced from the source console in the same three steps as gridSwitch; if
     * nothing can be traced the route is empty and true is returned without any change.
     */
    public static boolean gridDisconnect(LookupModifiable lm, String gridNameStart, String gridNameEnd, ConsoleData sourceConsoleData) {
        List<GridLineData> route = new ArrayList<>();
        boolean valid = true;
        boolean changed = false;
        
        SuperGridDataModel model = lm.getLookup().lookup(SuperGridDataModel.class);
        
        ConsoleCpuWrapper ccw = new ConsoleCpuWrapper(sourceConsoleData, gridNameStart);
        traceRoute(model, route, ccw, gridNameStart, sourceConsoleData);
        
        GridLineData lastGridLineData = null;
        for (GridLineData gld : route) {
            MatrixData mdSource = gld.getSource().getParent();
            MatrixData mdTarget = gld.getTarget().getParent();

            // On the start matrix the grid line's CPU is disconnected from the source console
            // whenever it exists, without checking which console it holds.
            if (mdSource.getGridName().equals(gridNameStart)) {
                // disconnect local source (console<->cpu)
                CpuData cpuData = getCpuData(mdSource, gld.getSource().getExtenderId());
                if (cpuData != null) {
                    if (disconnect(mdSource.getModel(), sourceConsoleData, cpuData)) {
                        changed = true;
                        LOG.log(INFO, String.format("(1) Disconnect %s to %s successful", sourceConsoleData.getName(), cpuData.getName()));
                    } else {
                        valid = false;
                        LOG.log(INFO, String.format("(1) Disconnect %s to %s failed", sourceConsoleData.getName(), cpuData.getName()));
                    }
                }
            }
            if (valid && mdTarget.getGridName().equals(gridNameEnd)) {
                // disconnect local target (console<->cpu)
                ConsoleData consoleData = getConsoleData(mdTarget, gld.getTarget().getExtenderId());
                // On the end matrix the console is detached from whatever CPU it currently has,
                // not from a particular one.
                if (consoleData != null && consoleData.getCpuData() != null) {
                    CpuData cpuData = consoleData.getCpuData();
                    if (disconnect(mdTarget.getModel(), consoleData, cpuData)) {
                        changed = true;
                        LOG.log(INFO, String.format("(2) Disconnect %s to %s successful", consoleData.getName(), cpuData.getName()));
                    } else {
                        valid = false;
                        LOG.log(INFO, String.format("(2) Disconnect %s to %s failed", consoleData.getName(), cpuData.getName()));
                    }
                }
            }
            // Intermediate matrix: the pair is split only when the outgoing CPU is still connected
            // to exactly the console reached by the previous hop.
            if (valid && lastGridLineData != null) {
                ConsoleData gridConsoleData = null;
                CpuData gridCpuData = null;
                ConsoleData consoleData = getConsoleData(mdSource, lastGridLineData.getTarget().getExtenderId());
                if (consoleData != null) {
                    gridConsoleData = consoleData;
                }
                CpuData cpuData = getCpuData(mdSource, gld.getSource().getExtenderId());
                if (cpuData != null && cpuData.getConsoleData() == gridConsoleData) {
                    gridCpuData = cpuData;
                }
                if (gridConsoleData != null && gridCpuData != null) {
                    if (disconnect(mdSource.getModel(), gridConsoleData, gridCpuData)) {
                        changed = true;
                        LOG.log(INFO, String.format("(3) Disconnect %s to %s successful", gridConsoleData.getName(), gridCpuData.getName()));
                    } else {
                        valid = false;
                        LOG.log(INFO, String.format("(3) Disconnect %s to %s failed", gridConsoleData.getName(), gridCpuData.getName()));
                    }
                }
            }
            // fire the data change to the main switch to get a repaint...
            if (changed) {
                gld.triggerChange();
            }
            // After a failure the remaining lines keep their in-use flag.
            if (valid) {
                gld.setInUse(false);
            }
            lastGridLineData = gld;
        }
        return valid;
    }
    
    /**
     * Finds the connected expert/device pairs in the supergridview.
     * 
     * @param lm Lookup with the SuperGridDataModel in it.
     * @return a list with the found connections and their routes
     */
    public static List<ConsoleCpuWrapper> findConnections(LookupModifiable lm) {
        // Each in-use line is traced back to its origin and forward to its end, so a connection
        // spanning n lines is found n times and kept once.
        SuperGridDataModel model = lm.getLookup().lookup(SuperGridDataModel.class);
        List<ConsoleCpuWrapper> connections = new ArrayList<>();
        
        for (GridLineData gld : model.getGridLineDatas()) {
            if (gld.isInUse()) {
                List<GridLineData> route = new ArrayList<>();
                ConsoleCpuWrapper ccw = findStart(model, gld);
                
                if (ccw != null) {
                    boolean validRoute = traceRoute(model, route, ccw, ccw.getGridSourceName(), ccw.getConsoleData());
                    // Duplicates are filtered by contains, i.e. by ConsoleCpuWrapper equality; the
                    // traced route is attached only to the wrapper that is kept.
                    if (validRoute && !connections.contains(ccw)) {
                        ccw.setRoute(route);
                        connections.add(ccw);
                    }
                }
            }
        }
        
        return connections;
    }
    
    /**
     * Start of the doubly linked list, which describes an expert/device connection.
     * 
     * Traces the GLDs backward until reaches the source or a dead end.
     * 
     * @param model SuperGridDataModel for retrieving the CpuData
     * @param gld Starting GLD to be traced.
     * @return wrapper with the ConsoleData, which was found, or null
     */
    public static ConsoleCpuWrapper findStart(SuperGridDataModel model, GridLineData gld) {
        // Recursive walk toward the source: from the line's CPU extender take the console it is
        // connected to, then look for an in-use line arriving at this matrix on that console's
        // first extender; if none exists, that console is the origin.
        if (gld.isInUse()) {
            CpuData cpuData = getCpuData(gld.getSource().getParent(), gld.getSource().getExtenderId());
            if (cpuData != null) {
                ConsoleData consoleData = cpuData.getConsoleData();
                if (consoleData != null && !consoleData.getExtenderDatas().isEmpty()) {

                    // Only the console's first extender is used to find the incoming line.
                    GridLineData gld2 = findGridLine(model, gld.getSource().getParent(), consoleData.getExtenderData(0).getId());
                    if (gld2 == null) {
                        return new ConsoleCpuWrapper(consoleData, gld.getSource().getParent().getGridName());
                    } else {
                        return findStart(model, gld2);
                    }
                }
            }
        }
        // Reached when the line is unused, its CPU extender is unknown or unconnected, or the
        // console has no extenders.
        return null;
    }

    /**
     * backward find the GLD to point a matrix with an extender id to.
     * 
     * @param model
     * @param matrixData
     * @param extenderId
     * @return the first connected gld pointing to a special matrix/extender.
     */
    private static GridLineData findGridLine(SuperGridDataModel model, MatrixData matrixData, int extenderId) {
        // Returns the first match in the model's iteration order; matrices are compared by grid
        // name, not by object identity.
        for (GridLineData gld : model.getGridLineDatas()) {
            if (gld.isInUse()) {
                if (matrixData.getGridName().equals(gld.getTarget().getParent().getGridName())) {
                    if (gld.getTarget().getExtenderId() == extenderId) {
                        return gld;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Finds a free route between two super grids.
     * 
     * Search should be deep first.
     * 
     * @param model SuperGridDataModel
     * @param route Temporally used, returned and returns a route, which is free. 
     * @param gridSource grid source, from where we are already start.
     * @param gridTarget the end of the search.
     * @param last last source matrix
     * @return search could find an new route or not.
     */
    public static boolean findFreeRoute(SuperGridDataModel model, List<GridLineData> route, String gridSource, String gridTarget, String last) {
        // Depth-first: takes the first unused line leaving gridSource that neither goes straight
        // back to the grid just left nor is already on the route, recurses from its target until
        // gridTarget is reached, and backtracks on a dead end. Example, target C with lines A->B
        // and B->C: the call for A adds A->B, the call for B with last A skips B->A, adds B->C,
        // reaches C and stops.
        boolean routeFound = false;
        
        for (GridLineData gld : model.getGridLineDatas()) {
            if (gld.isInUse()) {
                continue;
            }
            
            String gridName = gld.getSource().getParent().getGridName();
            // Excluding only the previous grid and lines already on the route lets a route pass
            // through the same grid twice; each line is used at most once per route, so the search
            // ends.
            if (gridName.equals(gridSource) 
                    && !gld.getTarget().getParent().getGridName().equals(last)
                    && !route.contains(gld)) {
                route.add(gld);
                routeFound = true;
                if (!gld.getTarget().getParent().getGridName().equals(gridTarget)) {
                    routeFound = findFreeRoute(model, route, gld.getTarget().getParent().getGridName(), gridTarget, gridName);
                    if (!routeFound) {
                        // Backtrack: drop the line just added so the next candidate from this grid
                        // can be tried.
                        route.remove(route.size()-1);
                        continue;
                    }
                }
                // The first route found is taken, not the shortest one.
                break;
            }
        }
        return routeFound;
    }
    
    /**
     * Traces the route, use SuperGridDataModel.
     * 
     * @param model SuperGridDataModel, where all matrix and GLDs are active at runtime.
     * @param route Temporal found route, filled only with connected GLDs.
     * @param ccw ConsoleData to find the route to, gives in the end also the CpuData.
     * @param gridSource source gridname
     * @param consoleData consoledata, which is a part of the start
     * @return whether the route ends at a CpuData
     */
    public static boolean traceRoute(SuperGridDataModel model, List<GridLineData> route, ConsoleCpuWrapper ccw, String gridSource, ConsoleData consoleData) {
        // A missing console on the far side of a line ends the trace as a dead end.
        if (consoleData == null) {
            return false;
        }
        
        CpuData cpuData = consoleData.getCpuData();
        // Without a connected CPU that has at least one extender there is nothing to follow and
        // the trace fails.
        if (cpuData != null && !cpuData.getExtenderDatas().isEmpty()) {
        
            ExtenderData extenderData = cpuData.getExtenderData(0);
            // A CPU whose first extender is not of the custom CPU type is taken as the real end
            // device: the wrapper records it with the grid it sits in and the trace succeeds.
            if (!extenderData.isCustCpuType()) {
                ccw.setCpuData(cpuData);
                ccw.setGridTargetName(gridSource);
                return true;
            }
            // Otherwise the CPU extender feeds a grid line: find the in-use line leaving this grid
            // whose source extender equals it, add it to the route and continue from the console
            // on that line's far side.
            for (GridLineData gld : model.getGridLineDatas()) {
                if (gld.isInUse()) {
                    MatrixData mdSource = gld.getSource().getParent();
                    String gridName = gld.getSource().getParent().getGridName();
                    if (gridName.equals(gridSource)) {
                        ExtenderData gridLineCpuExtender = getExtenderData(mdSource, gld.getSource().getExtenderId());
                        // The lookup may return null, which never equals extenderData and so
                        // simply skips the line.
                        if (extenderData.equals(gridLineCpuExtender)) {
                            MatrixData mdTarget = gld.getTarget().getParent();
                            if (mdTarget != null) {
                                ExtenderData gridLineConsoleExtender = getExtenderData(mdTarget, gld.getTarget().getExtenderId());
                                if (gridLineConsoleExtender != null) {
                                    route.add(gld);
                                    return traceRoute(model, route, ccw, gld.getTarget().getParent().getGridName(), gridLineConsoleExtender.getConsoleData());
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Executes the switch.
     *
     * @param model
     * @param consoleData
     * @param cpuData
     * @return whether the switch was successful
     */
    private static boolean doSwitch(TeraSwitchDataModel model, ConsoleData consoleData, CpuData cpuData) {
        // Both data objects are changed and committed at the local threshold before anything is
        // sent, then full access is sent to the matrix, the console, CPU and matrix tables are
        // reloaded and the model is committed.
        boolean success = false;
        
        cpuData.setConsoleData(consoleData);
        cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
        consoleData.setStatusVideoOnly(false);
        consoleData.setStatusPrivate(false);
        consoleData.setCpuData(cpuData);
        consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);

        try {
            model.sendFullAccess(cpuData, consoleData);

            model.reloadConsoleData();
            model.reloadCpuData();
            model.reloadCpuConsoleMatrix();

            model.commit();
            success = true;
        } catch (ConfigException ex) {
            LOG.log(WARNING, "", ex);
        } catch (BusyException ex) {
            LOG.log(WARNING, "matrix system is busy");
        }
        return success;
    }
    
    /**
     * Mirrors doSwitch: both sides drop their link locally, then full access is sent with a null
     * CPU for the console and the tables are reloaded and committed.
     */
    public static boolean disconnect(TeraSwitchDataModel model, ConsoleData consoleData, CpuData cpuData) {
        boolean success = false;
        
        cpuData.setConsoleData(null);
        cpuData.commit(CpuData.THRESHOLD_LOCAL_CHANGES);
        
        consoleData.setStatusVideoOnly(false);
        consoleData.setStatusPrivate(false);
        consoleData.setCpuData(null);
        consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
        
        try {
            model.sendFullAccess(null, consoleData);

            model.reloadConsoleData();
            model.reloadCpuData();
            model.reloadCpuConsoleMatrix();
            
            model.commit();
            success = true;
        } catch (ConfigException ex) {
            LOG.log(WARNING, "", ex);
        } catch (BusyException ex) {
            LOG.log(WARNING, "matrix system is busy");
        }
        return success;
    }
    
    public static void cleanupGridlines(LookupModifiable lm) {
        // Lines on routes of complete connections are removed from the collection; every in-use
        // line left over is an orphan whose ends get disconnected.
        SuperGridDataModel superGridDataModel = lm.getLookup().lookup(SuperGridDataModel.class);
        List<ConsoleCpuWrapper> validConnections = findConnections(lm);
        
        Collection<GridLineData> allGridlines = superGridDataModel.getGridLineDatas();
        for (ConsoleCpuWrapper ccw : validConnections) {
            allGridlines.removeAll(ccw.getRoute());
        }
        
        for (GridLineData gld : allGridlines) {
            if (gld.isInUse()) {
                // The CPU at the line's source and the console at its target are each freed from
                // whatever they are linked to; the in-use flag of the line is not changed here.
                CpuData cpuData = getCpuData(gld.getSource().getParent(), gld.getSource().getExtenderId());
                if (cpuData != null && cpuData.getConsoleData() != null) {
                    disconnect(gld.getSource().getParent().getModel(), cpuData.getConsoleData(), cpuData);
                }
                ConsoleData consoleData = getConsoleData(gld.getTarget().getParent(), gld.getTarget().getExtenderId());
                if (consoleData != null && consoleData.getCpuData() != null) {
                    disconnect(gld.getTarget().getParent().getModel(), consoleData, consoleData.getCpuData());
                }
                
                // repaint
                gld.triggerChange();
                LOG.log(INFO, String.format("clean up of gridline %d-%d", gld.getSource().getPort(), gld.getTarget().getPort()));
            }
        }
    }
    
    /**
     * Returns null when no extender has that id on the given matrix.
     */
    public static ExtenderData getExtenderData(MatrixData matrixData, int extenderId) {
        return matrixData.getModel().getConfigDataManager().getExtenderDataById(extenderId);
    }
    
    /**
     * Null when the id is unknown or the extender has no CPU data.
     */
    public static CpuData getCpuData(MatrixData matrixData, int extenderId) {
        CpuData cpuData = null;
        ExtenderData extenderData = matrixData.getModel().getConfigDataManager().getExtenderDataById(extenderId);
        if (extenderData != null) {
            cpuData = extenderData.getCpuData();
        }
        
        return cpuData;
    }
    
    /**
     * Null when the id is unknown or the extender has no console data.
     */
    public static ConsoleData getConsoleData(MatrixData matrixData, int extenderId) {
        ConsoleData consoleData = null;
        ExtenderData extenderData = matrixData.getModel().getConfigDataManager().getExtenderDataById(extenderId);
        if (extenderData != null) {
            consoleData = extenderData.getConsoleData();
        }
        
        return consoleData;
    }
    
    public static String routeToString(List<GridLineData> routes) {
        StringBuilder sb = new StringBuilder();
        for (GridLineData gld : routes) {
            sb.append(gld.getSource().getPort());
            sb.append(" - ");
            sb.append(gld.getTarget().getPort());
            sb.append(" - ");
        }
        
        String s;
        // Trims the trailing three-character " - " separator; an empty route yields the empty
        // string.
        if (sb.length() > 0) {
            s = sb.substring(0, sb.length() - 3);
        } else {
            s = sb.toString();
        }
        
        return s;
    }
}
