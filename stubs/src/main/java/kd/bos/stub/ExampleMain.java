/*
 * Part of the platform stand-in (not the platform itself): a short example start that does the host's
 * part. It loads a seed-data file into the store, opens a form by its number (a bill by its pk, a list
 * with the rows given after "select"), runs the operation keys given on the command line and prints what
 * the view recorded.
 *
 * Usage: ExampleMain <seed.json> <form number> [pk] [select pk,pk] [operation key ...]
 */
package kd.bos.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class ExampleMain {

    private ExampleMain() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ExampleMain <seed.json> <form number> [pk] [select pk,pk] [operation key ...]");
            System.exit(2);
        }
        Store.get().seed(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        String number = args[1];
        int next = 2;
        FormShowParameter parameter;
        if ("list".equals(Metadata.type(number)) || (args.length > 2 && "list".equals(args[2]))) {
            ListShowParameter list = new ListShowParameter();
            list.setBillFormId(number);
            parameter = list;
            next += args.length > 2 && "list".equals(args[2]) ? 1 : 0;
        } else if (args.length > 2 && args[2].matches("\\d+")) {
            BaseShowParameter bill = "bill".equals(Metadata.type(number)) ? new kd.bos.bill.BillShowParameter()
                    : new BaseShowParameter();
            bill.setFormId(number);
            bill.setPkId(Long.parseLong(args[2]));
            bill.setStatus(OperationStatus.EDIT);
            parameter = bill;
            next++;
        } else {
            parameter = new FormShowParameter();
            parameter.setFormId(number);
        }
        FormView view = Host.open(parameter);
        System.out.println("== " + number + " (" + view.getClass().getSimpleName() + ")");
        for (int i = next; i < args.length && view.isOpened(); i++) {
            if ("select".equals(args[i]) && i + 1 < args.length && view instanceof ListView) {
                ((ListView) view).select((Object[]) java.util.Arrays.stream(args[++i].split(","))
                        .map(Long::valueOf).toArray(Long[]::new));
            } else {
                view.invokeOperation(args[i]);
            }
        }
        if (view.getModel().getDataEntity() != null && view.isOpened()) {
            System.out.println("data: " + view.getModel().getDataEntity());
        }
        System.out.print(view.record());
    }
}
