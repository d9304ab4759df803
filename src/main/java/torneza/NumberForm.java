/*
 * Serves two SMS screens: mode 3 is a form with number, text and translit fields, and mode 1 is a
 * list of recent numbers built from the form's Vector. The form loads up to five recent numbers
 * from RMS, saves the typed number before each send, and passes the text to an SmsSender, whose
 * onSent or onError callback clears the sending flag and returns to the ItemCanvas. Commands from
 * both screens arrive in commandAction, which tells them apart by mode; a number picked in the
 * list is written into TestController's numberForm.
 */
package torneza;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

final class NumberForm extends Form implements sms.SmsListener, CommandListener, ItemCommandListener
{
	/**
	 * 1 -- вывод списка номеров. 3 -- форма для отправки смс. 
	 */
	public byte mode;

	public TextField toField;

	public TextField textField;

	public List numberList;

    private static String phoneStoreName=RecordStorage.storeName + "Phone";
	
	private sms.SmsSender smsSender;

	private StringItem sendItem;
	
	private Command backCommand;

	private Command sendCommand;

	private Command recentCommand;

	public ChoiceGroup translitGroup;

	/*
	 * Настройка формы
	 */
	public NumberForm(String title, byte modeA) {
		super(title);
		mode = modeA;
		// Mode 1 defers buildUi because it reads recentNumbers, which the caller must assign
		// first, as the recentCommand branch does.
		if(mode!=1)
			buildUi();
	}
	
	private void buildUi(){
		switch(mode)
		{

		case 3:
			smsSender = new sms.SmsSender(this);

			toField = new TextField(engine.Localizer.get("To:"), null, 15, TextField.PHONENUMBER);
			recentCommand = new Command("Последние номера", Command.BACK, 0);
			toField.addCommand(recentCommand);
			append(toField);
			toField.setItemCommandListener(this);

            translitGroup = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
            translitGroup.append(engine.Localizer.get("Translit:"), null);

			textField = new TextField(engine.Localizer.get("Text:"), null, 1000, TextField.ANY);
			append(textField);
            append(translitGroup);
			
			sendCommand = new Command(engine.Localizer.get("Send"), Command.ITEM, 0);
			backCommand = new Command(engine.Localizer.get("Back"), Command.BACK, 0);
			addCommand(sendCommand);
			addCommand(backCommand);
			sendItem = new StringItem("", engine.Localizer.get("Send"), Item.BUTTON);
			sendItem.setLayout(StringItem.LAYOUT_CENTER);
			append(sendItem);
			sendItem.setDefaultCommand(sendCommand);
			sendItem.setItemCommandListener(this);
			
			// Runs after toField exists, since it fills toField with the newest saved number.
			loadRecentNumbers();

			setCommandListener(this);
			break;
		case 1:
			String[] numbers = new String[recentNumbers.size()];
			// Reverses the Vector so the newest number is on top: [a, b, c] becomes c, b, a.
			for(int i = 0; i < numbers.length; i++)
			{
				numbers[i] = (String) recentNumbers.elementAt(numbers.length - 1 - i);
			}
			numberList = new List("Выберите номер", List.IMPLICIT, numbers, null);
			sendCommand = new Command("Вставить", Command.OK, 0);
			backCommand = new Command("Назад", Command.BACK, 0);
			numberList.addCommand(sendCommand);
			numberList.addCommand(backCommand);
			numberList.setCommandListener(this);
			break;
		}
		
	}

	/*
	 * Показываем форму
	 */
	public final void show(MIDlet midlet)
	{
		switch(mode)
		{
		case 3:
			Display.getDisplay(midlet).setCurrent(this);
			break;

		case 1:
			Display.getDisplay(midlet).setCurrent(numberList);
			break;
		}
		
		// Appends and then deletes a blank item, leaving the item count as it was.
		append(" ");
		delete(size() - 1);
	}

	/**
	 * Устанавливает текст сообщения
	 */
	public final void setText(String text) {
		textField.setString(text);
	}

	private void setToNumber(String to)
	{
		toField.setString(to);
	}

	private Vector recentNumbers;

	/*
	 * Загружаем последние номера
	 */
	@SuppressWarnings("resource")
	private void loadRecentNumbers()
	{
		recentNumbers = new Vector();
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(phoneStoreName, true);
			
			if(rs.getNumRecords()>0)
			{
				RecordEnumeration re = rs.enumerateRecords(null, null, true);
				{
					ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
					DataInputStream dis = new DataInputStream(bais);
					// Only the first record is read, and it is expected to hold five UTF strings;
					// with three, the fourth readUTF throws, the catch closes the store, and the
					// three already added stay.
					for(int j=0;j<5;++j)
						recentNumbers.addElement(dis.readUTF());
				}				
			}
			rs.closeRecordStore();
		}
		catch(Exception e)
		{
		    try
            {
                if(rs != null)
                    rs.closeRecordStore();
            }
            catch(RecordStoreNotOpenException ignored){}
            catch(RecordStoreException ignored){}
		}
		// The last element is the most recently added number, so it becomes the default recipient.
		if(recentNumbers.size() != 0)
			toField.setString((String) recentNumbers.elementAt(recentNumbers.size() - 1));
	}

	/**
	 * Сохраняем последний телефон
	 */
	@SuppressWarnings("resource")
	private void saveRecentNumber() {
		// Keeps at most five numbers by dropping the oldest (index 0) before the duplicate check.
		if(recentNumbers.size() >= 5)
			recentNumbers.removeElementAt(0);
        boolean isNew=true;
		for(int i = 0, s = recentNumbers.size(); i < s; i++) {
            // A number already present is not added again and keeps its position.
            if(((String) recentNumbers.elementAt(i)).compareTo(toField.getString()) == 0)
            {
                isNew = false;
				break;								
            }
        }
		if(isNew)
			recentNumbers.addElement(toField.getString());
        
        RecordStore rs = null;


        try
        {
            // The store is deleted and recreated so it holds one record with all numbers in order,
            // the layout loadRecentNumbers reads.
            RecordStore.deleteRecordStore(phoneStoreName);
            rs = RecordStore.openRecordStore(phoneStoreName, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for(int i = 0, e = recentNumbers.size(); i < e; i++) {
                dos.writeUTF((String)recentNumbers.elementAt(i));
            }
            rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            try{
                if(rs!=null)
                    rs.closeRecordStore();
            }
            catch (RecordStoreNotOpenException ignored){}
            catch (RecordStoreException ignored){}
        }
	}


	/**
	 * Отправляем сообщение
	 */
	private void trySend()
	{
		// Ignores the request while a send is pending or the number is empty; sending stays true
		// until onSent or onError.
		if(sending || toField.getString().equals(""))
			return;
		sending = true;
		// The number is saved before sending, so it is kept even if the send fails.
		saveRecentNumber();
		// translitGroup index 0 is its only choice and is passed as the translit flag.
		smsSender.send(
		        toField.getString(),
				textField.getString(),
                translitGroup.isSelected(0)
		);
	}

	private boolean sending;


	public final void commandAction(Command command, Item item) {
		// Item commands, the Send button and the recent-numbers command on toField, share the
		// screen command handling.
		commandAction(command, this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if(sending)
			return;
		
		if(command == sendCommand)
		{
			switch(mode)
			{
			case 3:
				trySend();
				break;
			case 1:
				// An empty list returns to the form without changing its number.
				if(numberList.size() != 0)
					TestController.instance.numberForm.setToNumber(numberList.getString(numberList.getSelectedIndex()));
				TestController.instance.numberForm.show(TorneZa.instance);
				break;
			}
		}
		else if(command == backCommand)
		{
			switch(mode)
			{
			case 1:
				TestController.instance.numberForm.show(TorneZa.instance);
				break;
			case 3:
				// Leaving the send form switches TestController to state 4 and redisplays the
				// reset ItemCanvas.
				TestController.instance.setState((byte) 4);
				platform.ItemCanvas.current.reset();
				platform.ItemCanvas.setDisplay(TorneZa.instance);
				break;
			}
		}
		else if(command == recentCommand)
		{
			NumberForm listForm = new NumberForm(engine.Localizer.get("Sending"), (byte) 1);
			// The list shares this form's Vector rather than a copy, so it shows the same numbers.
			listForm.recentNumbers = recentNumbers;
			listForm.buildUi();
			listForm.show(TorneZa.instance);
		}
		else if(mode == 1 && command == List.SELECT_COMMAND)
		{
			TestController.instance.numberForm.setToNumber(numberList.getString(numberList.getSelectedIndex()));
			TestController.instance.numberForm.show(TorneZa.instance);
		}
	}

	public final void onSending()
	{
	}

	public final void onSent()
	{
		sending = false;
		// Records success in TestController.smsSendError before returning to the ItemCanvas;
		// onError sets it to true instead.
		TestController.instance.smsSendError = false;
		platform.ItemCanvas.current.reset();
		platform.ItemCanvas.setDisplay(TorneZa.instance);

	}

	public final void onError()
	{
		sending = false;
		TestController.instance.smsSendError = true;
		platform.ItemCanvas.current.reset();
		platform.ItemCanvas.setDisplay(TorneZa.instance);
	}
}
