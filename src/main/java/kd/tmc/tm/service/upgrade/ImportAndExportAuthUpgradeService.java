/*
 * Grants permission items during an upgrade step. After the upgrade SQL runs, it hands a fixed
 * table of authorization rows to the permission service, which appends authorization for new items
 * based on existing ones. The outcome is reported in an UpgradeResult. A failed append is returned
 * as an unsuccessful result carrying the service's process text, while any exception is logged and
 * rethrown instead of being returned.
 */
package kd.tmc.tm.service.upgrade;

import java.util.Arrays;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.servicehelper.PermUpgradeService;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ImportAndExportAuthUpgradeService extends PermUpgradeService implements IUpgradeService {
    private static Log logger = LogFactory.getLog(ImportAndExportAuthUpgradeService.class);

    /**
     * Each non-empty row holds an entity number, a permission item id, the same entity number
     * again, a second permission item id and an empty Long array, which is the shape
     * OpAuthUpgradeService builds. Empty rows sit between these rows, and the list is passed to
     * the service as it stands.
     */
    private static List<Object[]> param = Arrays.asList(new Object[][]{{"tbo_plinfo", "47150e89000000ac", "tbo_plinfo", "4730fc9f000004ae", new Long[0]}, new Object[0], {"tm_forexfwd_init", "47156aff000000ac", "tm_forexfwd_init", "4730fc9f000003ae", new Long[0]}, new Object[0], {"tm_forexfwd_init", "4715a0df000000ac", "tm_forexfwd_init", "4730fc9f000003ae", new Long[0]}, new Object[0], {"tm_forexfwd_init", "47150e89000000ac", "tm_forexfwd_init", "4730fc9f000004ae", new Long[0]}, new Object[0], {"tm_combreqnote", "47156aff000000ac", "tm_combreqnote", "4730fc9f000003ae", new Long[0]}, new Object[0], {"tm_combreqnote", "4715a0df000000ac", "tm_combreqnote", "4730fc9f000003ae", new Long[0]}, new Object[0], {"tm_combreqnote", "47150e89000000ac", "tm_combreqnote", "4730fc9f000004ae", new Long[0]}, new Object[0]});

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey,
                                                   String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The level is set before the try, so it stays warning whether the append succeeds or
        // fails.
        result.setEl("warning");
        try {
            result.setLog("Process Start");
            // 按已有功能点追加新功能点的授权
            StringBuilder processInfo = new StringBuilder();
            // The service fills processInfo, and its text is read only when the append is not OK,
            // where it becomes the error info.
            PermResult upgradeResult = PermissionServiceHelper.appendPermItemAuthUpgrade(param,processInfo);
            if (upgradeResult.isOk()) {
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                result.setErrorInfo(processInfo.toString());
            }
            result.setLog("Process End");
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            String errorInfo = "Process Exception";
            logger.warn(errorInfo, e);
            // Because of the rethrow, callers see the exception and not this result; the message
            // is Process Exception followed by the printMyStatckTrace text for e.
            throw new KDBizException(errorInfo + printMyStatckTrace(e));
        }
        return result;
    }
}
